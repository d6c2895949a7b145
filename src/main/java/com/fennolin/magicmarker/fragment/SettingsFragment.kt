/*
 * Shows the settings layout and wires its two rows to bottom sheets: one picks the mask colour of
 * the photo screen, the other the marker style given to new photos. Each tap reads the current
 * value from the Settings object, preselects it in a freshly built sheet, and on a choice writes
 * the new value back and closes the sheet.
 */
package com.fennolin.magicmarker.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fennolin.imageprocessingview.controls.MarkerBottomSheet
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.customview.MaskingColorBottomSheet
import com.fennolin.magicmarker.model.Settings

/**
 * Settings page: the mask colour of the photo screen and the marker given to new photos.
 */
class SettingsFragment : Fragment() {

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both click handlers capture this one instance, so each tap reads its current value to
        // preselect the sheet it opens.
        val settings = Settings(context!!)

        view.findViewById<View>(R.id.setting_mask_color).setOnClickListener {
            val colorSheet = MaskingColorBottomSheet(context!!)
            colorSheet.setInitMasking(settings.maskColor)
            colorSheet.onSelectListener = { color ->
                settings.maskColor = color
                colorSheet.dismiss()
            }
            colorSheet.show()
        }

        view.findViewById<View>(R.id.setting_default_marker).setOnClickListener {
            val markerSheet = MarkerBottomSheet(context)
            markerSheet.setInitMarker(settings.defaultBrush)
            // The listener ignores its first argument and stores only the chosen marker, so a
            // single choice saves and closes the dialog.
            markerSheet.onMarkerChangeListener = MarkerBottomSheet.OnMarkerChangeListener { _, marker ->
                settings.defaultBrush = marker
                markerSheet.dismiss()
            }
            markerSheet.show()
        }
    }
}
