/*
 * Shows a bottom sheet of five checkboxes, one per marker style, that act as a single-choice
 * group. Each checkbox carries its MarkerStyle as its tag and uses this object as its click
 * listener; a tap checks only the tapped box and passes its style to onMarkerChangeListener. The
 * public constructor inflates the marker layout, while the no-argument one leaves context and
 * dialog null for a subclass to fill in.
 */
package com.fennolin.imageprocessingview.controls;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.fennolin.imageprocessingview.R;
import com.fennolin.imageprocessingview.detector.MarkerStyle;

import java.util.ArrayList;
import java.util.List;

public class MarkerBottomSheet implements View.OnClickListener {

    public BottomSheetDialog bottomSheetDialog;
    public OnMarkerChangeListener onMarkerChangeListener;
    protected Context context;
    /**
     * Filled by initColorButtons in the order blue, red, green, yellow, underline; both the click
     * handler and setInitMarker search it.
     */
    protected List<CheckBox> cbList = new ArrayList<>();

    public MarkerBottomSheet() {

    }

    public MarkerBottomSheet(Context context) {
        this.context = context;

        bottomSheetDialog = new BottomSheetDialog(context);

        View v = LayoutInflater.from(context)
                .inflate(R.layout.marker_setting, null);
        bottomSheetDialog.setContentView(v);

        initColorButtons(v);
    }

    protected void initColorButtons(View v) {
        CheckBox cb;
        cb = v.findViewById(R.id.detector_blue);
        cbList.add(cb);
        cb.setTag(MarkerStyle.BLUE);
        cb.setOnClickListener(this);

        cb = v.findViewById(R.id.detector_red);
        cbList.add(cb);
        cb.setTag(MarkerStyle.RED);
        cb.setOnClickListener(this);

        cb = v.findViewById(R.id.detector_green);
        cbList.add(cb);
        cb.setTag(MarkerStyle.GREEN);
        cb.setOnClickListener(this);

        cb = v.findViewById(R.id.detector_yellow);
        cbList.add(cb);
        cb.setTag(MarkerStyle.YELLOW);
        cb.setOnClickListener(this);

        cb = v.findViewById(R.id.detector_underline);
        cbList.add(cb);
        cb.setTag(MarkerStyle.UNDERLINE);
        cb.setOnClickListener(this);
    }

    /**
     * Compares tags by reference, so it matches only the same constant instance; it checks the
     * matching box but unchecks no other.
     */
    public void setInitMarker(MarkerStyle markerStyle) {
        for (CheckBox cb : cbList) {
            if (cb.getTag() == markerStyle)
                cb.setChecked(true);
        }
    }

    public void show() {
        bottomSheetDialog.show();
    }

    public void dismiss() {
        bottomSheetDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The CheckBox has already toggled itself before onClick runs, so tapping the checked box
        // would clear it; this loop checks it again and unchecks all others, leaving exactly one
        // checked.
        for (CheckBox cb : cbList) {
            if (cb.equals(v))
                cb.setChecked(true);
            else
                cb.setChecked(false);
        }
        // onMarkerChangeListener must be assigned before any tap, as it is called here without a
        // null check.
        onMarkerChangeListener.onMarkerChanged(v, (MarkerStyle) v.getTag());
    }

    public interface OnMarkerChangeListener {
        public void onMarkerChanged(View v, MarkerStyle markerStyle);
    }
}
