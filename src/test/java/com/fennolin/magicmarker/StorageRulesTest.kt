/*
 * Tests PhoderManager and MMUtils.File directly against the database of the Application that each
 * Robolectric test gets. It checks how file names split, that a phoder is stored and read back
 * unchanged, what counts as a duplicate name and how renaming avoids one, and how a parent is
 * found.
 */
package com.fennolin.magicmarker

import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import com.fennolin.magicmarker.utils.MMUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The storage and naming rules that the folder list rests on. */
@RunWith(RobolectricTestRunner::class)
class StorageRulesTest {
    /**
     * JUnit builds a new instance for each test, so this manager is bound to that test's
     * Application database.
     */
    private val manager = PhoderManager.getManage(AppApplication.app.sQLHelper)
    private val root = MMConst.getRootUUID()

    @Test
    fun aFileNameSplitsAtItsLastDotButNotALeadingOne() {
        assertEquals("a.b" to "jpg", MMUtils.File.seperateFileExtension("a.b.jpg"))
        // A leading dot belongs to the name, so ".cfg" has no extension.
        assertEquals(".cfg" to "", MMUtils.File.seperateFileExtension(".cfg"))
        assertEquals("notes" to "", MMUtils.File.seperateFileExtension("notes"))
    }

    @Test
    fun aPhoderComesBackAsStoredAndAnUpdateWithoutFolderKeepsItsParent() {
        val folder = MMPhoder("Trips", UUID.randomUUID(), false, "Jan 1, 2026, 9:00:00 AM", "uri", icon = null)
        manager.addPhoder(folder, root)
        val photo = MMPhoder("beach.jpg", UUID.randomUUID(), true, "Jan 2, 2026, 9:00:00 AM", "/x/beach.jpg", icon = null,
            isReversed = true, markers = arrayListOf(MarkerStyle.BLUE))
        manager.addPhoder(photo, folder.uuid)

        assertEquals(photo, manager.getPhoder(photo.uuid.toString()))
        photo.name = "sea.jpg"
        // Passing null as the folder leaves the photo in Trips, as the next line checks.
        manager.updatePhoder(photo, null)
        assertEquals(listOf("sea.jpg"), manager.getPhoders(folder.uuid).map { it.name })
        // The folder list holds only Trips; the photo is not in it.
        assertEquals(listOf("Trips"), manager.getFolderList().map { it.name })
        assertTrue(manager.removePhoder(photo))
        assertNull(manager.getPhoder(photo.uuid.toString()))
    }

    @Test
    fun aDuplicateIsTheSameNameAndKindInTheFolderOrAnywhereWithoutOne() {
        val trips = MMPhoder("Trips", UUID.randomUUID(), false)
        manager.addPhoder(trips, root)
        manager.addPhoder(MMPhoder("Summer", UUID.randomUUID(), false), trips.uuid)
        manager.addPhoder(MMPhoder("Winter", UUID.randomUUID(), true), root)

        // With a folder uuid only that folder is searched, so root does not match Summer. With
        // null, every folder is searched.
        assertTrue(manager.checkDumplicated("Summer", false, trips.uuid))
        assertFalse(manager.checkDumplicated("Summer", false, root))
        assertTrue(manager.checkDumplicated("Summer", false, null))
        // Winter does exist at root, but as a photo, so the kind must match as well as the name.
        assertFalse(manager.checkDumplicated("Winter", false, root))
        // A name already taken in the folder gets "-1". A free name comes back unchanged.
        assertEquals("Summer-1", MMUtils.File.renameDuplicatedFolder("Summer", trips.uuid.toString()))
        assertEquals("Summer", MMUtils.File.renameDuplicatedFolder("Summer", root.toString()))
    }

    @Test
    fun aParentIsItsFolderTheRootWhenItHasNoRowAndNothingForAMissingItem() {
        val trips = MMPhoder("Trips", UUID.randomUUID(), false)
        manager.addPhoder(trips, root)
        val summer = MMPhoder("Summer", UUID.randomUUID(), false)
        manager.addPhoder(summer, trips.uuid)

        assertEquals("Trips", manager.findParentName(summer)!!.name)
        // Trips hangs from the root uuid, which has no row, yet a phoder named "Root" is returned.
        assertEquals("Root", manager.findParentName(trips)!!.name)
        // A phoder that was never stored has no parent, so the result is null.
        assertNull(manager.findParentName(MMPhoder("gone")))
    }
}
