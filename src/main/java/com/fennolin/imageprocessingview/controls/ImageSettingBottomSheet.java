/*
 * Shows a bottom sheet with the inherited marker colour checkboxes plus one reverse toggle,
 * inflated from its own layout instead of the marker layout. It uses the no-argument parent
 * constructor, sets context and dialog itself, then calls initColorButtons, so this layout must
 * also hold the five colour checkbox ids. A tap on the toggle refreshes its label and background,
 * then reports setting id 0 with value 1 or 0 to onSettingChangeListener.
 */
package com.fennolin.imageprocessingview.controls;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennolin.imageprocessingview.R;

public class ImageSettingBottomSheet extends MarkerBottomSheet {

    private TextView tvReversed;
    private CheckBox cbReversed;
    /**
     * Must be set before the toggle is tapped, since the click handler calls it without a null
     * check.
     */
    public OnSettingChangeListener onSettingChangeListener;

    public ImageSettingBottomSheet(Context context) {
        this.context = context;

        bottomSheetDialog = new BottomSheetDialog(context);

        View v = LayoutInflater.from(context)
                .inflate(R.layout.imageview_setting, null);
        bottomSheetDialog.setContentView(v);

        initColorButtons(v);

        tvReversed = v.findViewById(R.id.textView_reverse);
        cbReversed = v.findViewById(R.id.setting_reversed);
        // This tag is the setting id sent to the listener, so a tap reports (0, 1) when the box
        // ends up checked and (0, 0) when not.
        cbReversed.setTag(0);
        cbReversed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                updateReversedButton(check.isChecked());
                onSettingChangeListener.onSettingChanged((int) check.getTag(), check.isChecked() ? 1 : 0);
            }
        });
    }

    /**
     * Sets the state from code; setChecked does not fire the OnClickListener, so
     * onSettingChangeListener is not told of this change.
     */
    public void setReversed(boolean flag) {
        cbReversed.setChecked(flag);
        updateReversedButton(flag);
    }

    public void updateReversedButton(boolean flag)  {
        cbReversed.setChecked(flag);
        if (flag) {
            tvReversed.setText(context.getString(R.string.setting_reversed));
            // setBackground exists only from API 16, so older devices take the deprecated
            // setBackgroundDrawable with the same drawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                cbReversed.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.reversed));
            } else {
                cbReversed.setBackground(ContextCompat.getDrawable(context, R.drawable.reversed));
            }
        }
        else {
            tvReversed.setText(context.getString(R.string.setting_reverse));
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                cbReversed.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.reverse));
            } else {
                cbReversed.setBackground(ContextCompat.getDrawable(context, R.drawable.reverse));
            }
        }
    }

    public interface OnSettingChangeListener {
        public void onSettingChanged(int id, int value);
    }
}
