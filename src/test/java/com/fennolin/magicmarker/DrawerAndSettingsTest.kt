/*
 * Exercises the home activity's navigation drawer and back key under Robolectric. The choose
 * helper opens the drawer, picks a menu item and checks that the drawer closed afterwards. The
 * settings test goes from the home list to the settings page and changes both values through their
 * bottom sheets. It reads them back through a new Settings object and then returns home. Chooser
 * intents for feedback and sharing are read from Robolectric's started-activity record and are not
 * launched.
 */
package com.fennolin.magicmarker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.model.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The drawer's items, the settings page and the back key. */
@RunWith(RobolectricTestRunner::class)
class DrawerAndSettingsTest {
    private lateinit var home: Activity
    private lateinit var drawer: DrawerLayout

    @Before
    fun start() {
        home = launchApp()
        drawer = home.findViewById(R.id.drawer_layout)
    }

    /** Lets the drawer's slide run to its end (it moves as it is drawn). */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Steps the drawer's slide directly, because no frame is drawn to move it; the idle after
        // runs whatever that step posts.
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun choose(item: Int) {
        drawer.openDrawer(GravityCompat.START)
        settle()
        // Checking the open state first shows that the item's action, and not a drawer that never
        // opened, left it closed.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    private fun toolbar() = home.findViewById<Toolbar>(R.id.toolbar)

    @Test
    fun settingsStoreTheMaskColourAndTheDefaultMarkerAndHomeBringsTheListBack() {
        choose(R.id.nav_home)
        // The home toolbar carries four menu items; the settings page clears them, and going home
        // must bring all four back.
        assertEquals(4, toolbar().menu.size())

        choose(R.id.nav_setting)
        assertEquals("Settings", toolbar().title)
        assertEquals(0, toolbar().menu.size())
        assertEquals(View.GONE, home.findViewById<View>(R.id.fab).visibility)

        home.findViewById<View>(R.id.setting_mask_color).performClick()
        var sheet = ShadowDialog.getLatestDialog()
        // Before any choice the grey tick shows and the black one is hidden, so grey is the
        // starting mask colour.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.image_gray).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.image_black).visibility)
        // One tap on black dismisses the sheet, and the new Settings read below shows the colour
        // was kept beyond the sheet.
        sheet.findViewById<View>(R.id.layout_black).performClick()
        settle()
        assertFalse(sheet.isShowing)
        assertEquals(Settings.MaskColor.BLACK, Settings(home).maskColor)

        home.findViewById<View>(R.id.setting_default_marker).performClick()
        sheet = ShadowDialog.getLatestDialog()
        // Green starts ticked, matching the default marker; ticking underline replaces it rather
        // than adding to it, and closes the sheet.
        assertTrue(sheet.findViewById<CheckBox>(R.id.detector_green).isChecked)
        sheet.findViewById<CheckBox>(R.id.detector_underline).performClick()
        settle()
        assertFalse(sheet.isShowing)
        assertFalse(sheet.findViewById<CheckBox>(R.id.detector_green).isChecked)
        assertEquals(MarkerStyle.UNDERLINE, Settings(home).defaultBrush)

        choose(R.id.nav_home)
        assertEquals("Magic Marker", toolbar().title)
        assertEquals(4, toolbar().menu.size())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fab).visibility)
        assertTrue(home.findViewById<View>(R.id.phoder_list) != null)
    }

    @Test
    fun feedbackAndShareStartChoosers() {
        choose(R.id.nav_send)
        // nextStartedActivity takes the record off the list, so the share chooser read below is a
        // different one.
        var chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        var sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", sent.type)
        assertEquals(listOf("feedback@mail.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Magic Marker", sent.getStringExtra(Intent.EXTRA_SUBJECT))

        choose(R.id.nav_share)
        chooser = shadowOf(home).nextStartedActivity
        sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", sent.type)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Magic Marker"))
    }

    @Test
    fun backClosesTheDrawerThenNeedsASecondPressWithinTwoSeconds() {
        drawer.openDrawer(GravityCompat.START)
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, the first back press only closes it and shows no toast.
        home.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(0, ShadowToast.shownToastCount())

        home.onBackPressed()
        // The next press shows the exit hint but keeps the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        // Waiting past two seconds lets the first press expire, so the following press only
        // repeats the hint and a second quick press is needed to finish.
        Thread.sleep(2100)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
