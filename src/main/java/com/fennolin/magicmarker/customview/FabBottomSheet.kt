/*
 * Shows a bottom sheet with three create options and turns a tap on any of them into one integer
 * code passed to onSelectListener. Each option row carries its code as its view tag and shares
 * this object as its click listener, so onClick needs no per-view branching.
 */
package com.fennolin.magicmarker.customview

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.fennolin.magicmarker.R

class FabBottomSheet(context: Context) : View.OnClickListener {
    var bottomSheet:BottomSheetDialog
    var onSelectListener: ((tag: Int) -> Unit)? = null
    companion object {
        /**
         * These codes are stored as row tags and handed to the listener.
         */
        const val NEW_FOLDER_TAG = 0
        const val NEW_CAMERA_TAG = 1
        const val NEW_GALLERY_TAG = 2
    }
    val checkList = ArrayList<LinearLayout>()
    init {
        bottomSheet = BottomSheetDialog(context)
        val sheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_create_new, null)
        bottomSheet.setContentView(sheetView)

        val createFolderView = sheetView.findViewById<LinearLayout>(R.id.create_folder)
        createFolderView.setOnClickListener(this@FabBottomSheet)
        // onClick reads this tag back and casts it, so it must be an Int from these constants.
        createFolderView.tag = NEW_FOLDER_TAG

        val createCamView = sheetView.findViewById<LinearLayout>(R.id.create_camera)
        createCamView.setOnClickListener(this@FabBottomSheet)
        createCamView.tag = NEW_CAMERA_TAG

        val createGalView = sheetView.findViewById<LinearLayout>(R.id.create_gallery)
        createGalView.setOnClickListener(this@FabBottomSheet)
        createGalView.tag = NEW_GALLERY_TAG
    }

    fun show() {
        bottomSheet.show()
    }

    fun dismiss() {
        bottomSheet.dismiss()
    }

    override fun onClick(v: View?) {
        // If no listener is set, taps do nothing; the sheet is not dismissed here, so the caller
        // decides when to call dismiss.
        onSelectListener?.let {
            it(v!!.tag as Int)
        }
    }
}
