/*
 * Shows the four mask colours in a bottom-sheet dialog and reports the one the user taps. The init
 * block inflates the sheet and makes this object the click listener for each colour row. It tags
 * each row and its check image with the same MaskColor, so a click is matched to its check mark by
 * tag alone. Callers set the current colour with setInitMasking, assign onSelectListener, then
 * call show. A tap moves the check mark but leaves the sheet open until dismiss is called.
 */
package com.fennolin.magicmarker.customview

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.model.Settings

class MaskingColorBottomSheet(context: Context) : View.OnClickListener {

    var bottomSheet: BottomSheetDialog =
            BottomSheetDialog(context)
    /**
     * Check images in the order black, blue, white, gray. Both setInitMasking and onClick scan
     * this list and show only the image whose tag matches.
     */
    val checkList: ArrayList<ImageView> = ArrayList()
    var onSelectListener: ((color: Settings.MaskColor) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_masking_color, null)
        bottomSheet.setContentView(view)

        view.findViewById<ConstraintLayout>(R.id.layout_black).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.layout_black).tag = Settings.MaskColor.BLACK
        view.findViewById<ImageView>(R.id.image_black).tag = Settings.MaskColor.BLACK
        checkList.add(view.findViewById(R.id.image_black))

        view.findViewById<ConstraintLayout>(R.id.layout_blue).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.layout_blue).tag = Settings.MaskColor.BLUE
        checkList.add(view.findViewById(R.id.image_blue))
        view.findViewById<ImageView>(R.id.image_blue).tag = Settings.MaskColor.BLUE

        view.findViewById<ConstraintLayout>(R.id.layout_white).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.layout_white).tag = Settings.MaskColor.WHITE
        checkList.add(view.findViewById(R.id.image_white))
        view.findViewById<ImageView>(R.id.image_white).tag = Settings.MaskColor.WHITE

        view.findViewById<ConstraintLayout>(R.id.layout_gray).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.layout_gray).tag = Settings.MaskColor.GRAY
        checkList.add(view.findViewById(R.id.image_gray))
        view.findViewById<ImageView>(R.id.image_gray).tag = Settings.MaskColor.GRAY
    }

    /**
     * A colour that matches no tag hides every check mark.
     */
    fun setInitMasking(color: Settings.MaskColor) {
        for (check in checkList) {
            if (check.tag == color) {
                check.visibility = View.VISIBLE
            } else {
                check.visibility = View.GONE
            }
        }
    }

    fun show() {
        bottomSheet.show()
    }

    fun dismiss() {
        bottomSheet.dismiss()
    }

    override fun onClick(v: View?) {
        for (check in checkList) {
            // Each row and its image share the same enum tag, so exactly one image matches a row
            // click. A null view matches none, which hides all checks without calling the
            // listener.
            if (check.tag == v?.tag) {
                // The listener fires once per tap, from inside the loop, and the dialog is not
                // dismissed here.
                onSelectListener?.invoke(check.tag as Settings.MaskColor)
                check.visibility = View.VISIBLE
            } else {
                check.visibility = View.GONE
            }
        }
    }

}
