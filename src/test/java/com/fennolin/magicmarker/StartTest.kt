/*
 * Launches the app as on a first start and checks the opening screen: the toolbar title, a Sample
 * row at the top of the list, and the Sample folder as the only root phoder. That folder should
 * hold eight photos whose uri is "sample/" plus the name, with sample_underline.png set to the
 * underline marker, and the start should ask for the camera permission.
 */
package com.fennolin.magicmarker

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsTheSampleFolderWithItsPhotos() {
        val activity = launchApp()

        assertEquals("Magic Marker", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val row = activity.findViewById<RecyclerView>(R.id.phoder_list).getChildAt(0)
        assertEquals("Sample", row.findViewById<TextView>(R.id.phoder_name).text.toString())

        val manager = PhoderManager.getManage(AppApplication.app.sQLHelper)
        val sample = manager.getPhoders(MMConst.getRootUUID()).single()
        val photos = manager.getPhoders(sample.uuid)
        assertEquals(8, photos.size)
        assertEquals(listOf(MarkerStyle.UNDERLINE), photos.single { it.name == "sample_underline.png" }.markers)
        assertTrue(photos.all { it.isPhoto && it.uri == "sample/" + it.name })

        // Only the most recent permission request is read, so the camera must be among the
        // permissions asked in that last request.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.contains(Manifest.permission.CAMERA))
    }

}
