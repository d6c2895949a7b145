/*
 * Tests the folder list screens against the PhoderManager database. Items are added through the
 * manager or through the UI, and checks compare the shown rows with what the database holds. After
 * storing items directly, reload launches the app again so the list is rebuilt from the database.
 * Rows are the laid-out RecyclerView children that have a phoder_name, so the footer is left out.
 * Dialogs are answered by filling their first EditText and pressing the positive button. Results
 * of started activities are passed back by hand with receiveResult.
 */
package com.fennolin.magicmarker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fennolin.magicmarker.activity.ImageProcessActivity
import com.fennolin.magicmarker.activity.edit.MovePhoderToFolderActivity
import com.fennolin.magicmarker.activity.phoder.FolderContentActivity
import com.fennolin.magicmarker.activity.phoder.PhoderBaseActivity
import com.fennolin.magicmarker.activity.phoder.SearchFolderActivity
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.time.Duration
import java.util.Date
import java.util.UUID

/** The folder list: browse, new folder, select, delete, rename, move, sort and search. */
@RunWith(RobolectricTestRunner::class)
class FolderListTest {
    private lateinit var home: Activity
    private lateinit var manager: PhoderManager
    /**
     * The root folder's id; the launched app already lists one folder, Sample, in it.
     */
    private val root = MMConst.getRootUUID()

    @Before
    fun start() {
        home = launchApp()
        manager = PhoderManager.getManage(AppApplication.app.sQLHelper)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun rows(activity: Activity = home): List<View> {
        // Settles first so posted adapter updates are applied; only attached children appear, so
        // rows scrolled off screen are missed.
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.phoder_list)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.phoder_name) != null }
    }

    private fun names(activity: Activity = home) = rows(activity).map { it.findViewById<TextView>(R.id.phoder_name).text.toString() }

    /**
     * single fails the test if the name is missing or listed twice.
     */
    private fun row(name: String) = rows().single { it.findViewById<TextView>(R.id.phoder_name).text.toString() == name }

    private fun menu(id: Int, activity: Activity = home) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        settle()
    }

    private fun editMenu(id: Int) {
        // Edit actions are views inside the editing toolbar and are clicked directly rather than
        // through a menu.
        home.findViewById<Toolbar>(R.id.editingToolbar).findViewById<View>(id).performClick()
        settle()
    }

    private fun folder(name: String, parent: UUID = root, date: String = ""): MMPhoder {
        // false marks a folder rather than a photo; date is an already formatted string, empty
        // when a test does not care.
        val folder = MMPhoder(name, UUID.randomUUID(), false, date)
        manager.addPhoder(folder, parent)
        return folder
    }

    /** The home list anew, after items were stored behind its back. */
    private fun reload() {
        home = launchApp()
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null if there is
     * none.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun answer(dialog: AlertDialog, text: String) {
        // Fills the first text field and confirms, and the looper then runs any work the confirm
        // button posted.
        editText(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun aTapOnAFolderOpensItsListAndOnAPhotoThePhotoScreen() {
        row("Sample").performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(FolderContentActivity::class.java.name, started.component!!.className)
        val folder = Robolectric.buildActivity(FolderContentActivity::class.java, started).setup().get()
        val photoRow = rows(folder).first { it.findViewById<TextView>(R.id.phoder_name).text == "brushes.png" }
        // Scrolling lays out position 8 so its holder exists, and that row must be the footer
        // layout.
        assertEquals(R.id.footer_layout, folder.findViewById<RecyclerView>(R.id.phoder_list).let { list ->
            list.scrollToPosition(8); settle(); list.findViewHolderForAdapterPosition(8)!!.itemView.id })

        photoRow.performClick()
        val photo = shadowOf(folder).nextStartedActivity
        assertEquals(ImageProcessActivity::class.java.name, photo.component!!.className)
        // The photo screen gets the item's UUID as a string extra, which the manager resolves back
        // to the tapped row's name.
        assertEquals("brushes.png", manager.getPhoder(photo.getStringExtra("PHODER_UUID"))!!.name)

        pressUp(folder.findViewById(R.id.toolbar))
        assertTrue(folder.isFinishing)
    }

    @Test
    fun aNewFolderIsStoredAndListedAndATakenNameGetsANumber() {
        fun create(name: String) {
            home.findViewById<View>(R.id.fab).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.create_folder).performClick()
            answer(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog, name)
            // Folders are stored in the background, so this waits until the database and the shown
            // rows have the same count.
            waitFor { manager.getPhoders(root).size == rows().size }
        }
        create("Notes")
        create("Notes")
        create("Notes")
        // A name made only of spaces creates nothing, so the list still ends at Notes-2.
        create("   ")
        // A taken name gets -1, then -2, and new folders are appended after Sample.
        assertEquals(listOf("Sample", "Notes", "Notes-1", "Notes-2"), names())
        assertEquals(setOf("Notes", "Notes-1", "Notes-2", "Sample"), manager.getPhoders(root).map { it.name }.toSet())
    }

    @Test
    fun onlyTheUiThreadPutsANewFolderInTheShownList() {
        val list = home.findViewById<RecyclerView>(R.id.phoder_list)
        val shown = list.adapter!!.itemCount
        (home as PhoderBaseActivity).phoderFragment!!.addPholder("Notes", false)
        repeat(2000) { if (manager.getPhoders(root).size < 2) Thread.sleep(10) }
        assertEquals(2, manager.getPhoders(root).size)
        // The database already holds the new folder, but the adapter count does not change until
        // the main looper runs the posted update.
        assertEquals(shown, list.adapter!!.itemCount)
        settle()
        assertEquals(shown + 1, list.adapter!!.itemCount)
    }

    @Test
    fun aPhotoWithNoPathIsListed() {
        // The path argument is null, and the row must still be built for it.
        manager.addPhoder(MMPhoder("scan.png", UUID.randomUUID(), true, "", null), root)
        reload()
        assertEquals(listOf("Sample", "scan.png"), names())
    }

    @Test
    fun selectTicksRowsAndCountsThem() {
        folder("Books")
        reload()
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        menu(R.id.action_select)
        // In select mode the Select item reads Cancel, the add button hides, and the editing
        // toolbar appears with a tick box on each row.
        assertEquals("Cancel", toolbar.menu.findItem(R.id.action_select).title)
        assertEquals(View.GONE, home.findViewById<View>(R.id.fab).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tb_container).visibility)
        assertTrue(rows().all { it.findViewById<View>(R.id.phoder_select).visibility == View.VISIBLE })

        row("Books").performClick()
        row("Sample").performClick()
        // The editing toolbar counts ticked rows with plural forms: 2 items, then 1 item once
        // Sample is unticked.
        assertEquals("2 items", home.findViewById<Toolbar>(R.id.editingToolbar).title)
        row("Sample").performClick()
        assertEquals("1 item", home.findViewById<Toolbar>(R.id.editingToolbar).title)

        // Leaving select mode hides the editing toolbar and every tick box.
        menu(R.id.action_select)
        assertEquals("Select", toolbar.menu.findItem(R.id.action_select).title)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tb_container).visibility)
        assertTrue(rows().all { it.findViewById<View>(R.id.phoder_select).visibility == View.GONE })

        // Select all ticks both rows, Books and Sample.
        menu(R.id.action_select_all)
        assertEquals("2 items", home.findViewById<Toolbar>(R.id.editingToolbar).title)
    }

    @Test
    fun deleteRemovesTheSelectedItemsFromListAndDatabase() {
        folder("Books")
        reload()
        menu(R.id.action_select)
        row("Books").performClick()
        editMenu(R.id.edit_menu_delete)
        assertEquals(listOf("Sample"), names())
        assertEquals(listOf("Sample"), manager.getPhoders(root).map { it.name })
    }

    @Test
    fun renameKeepsAPhotosExtensionAndIgnoresABlankName() {
        val photo = MMPhoder("page.png", UUID.randomUUID(), true, "", "x.png")
        manager.addPhoder(photo, root)
        reload()
        menu(R.id.action_select)
        row("page.png").performClick()
        row("Sample").performClick()
        val renameView = home.findViewById<Toolbar>(R.id.editingToolbar).findViewById<TextView>(R.id.edit_menu_rename)
        // Rename is greyed out while two rows are ticked and takes the normal text colour when one
        // is left.
        assertEquals(home.getColor(R.color.colorLightGray), renameView.currentTextColor)
        row("Sample").performClick()
        assertEquals(home.getColor(R.color.editToolbarTextColor), renameView.currentTextColor)

        editMenu(R.id.edit_menu_rename)
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog offers the name without its extension: page.png shows page.
        assertEquals("page", editText(dialog.window!!.decorView)!!.text.toString())
        // A blank answer leaves the name alone; the next answer, scan, becomes scan.png with the
        // extension added back.
        answer(dialog, " ")
        assertEquals("page.png", manager.getPhoder(photo.uuid.toString())!!.name)
        answer(dialog, "scan")
        assertEquals("scan.png", manager.getPhoder(photo.uuid.toString())!!.name)
        assertTrue(names().contains("scan.png"))
    }

    @Test
    fun moveStoresTheItemsInTheChosenFolderAndReloadsTheList() {
        val books = folder("Books")
        folder("Old", books.uuid!!)
        reload()
        menu(R.id.action_select)
        row("Books").performClick()
        editMenu(R.id.edit_menu_move)
        val started = shadowOf(home).nextStartedActivityForResult
        // The move screen is started for result with request code 214.
        assertEquals(214, started.requestCode)

        val move = Robolectric.buildActivity(MovePhoderToFolderActivity::class.java, started.intent).setup().get()
        settle()
        val list = move.findViewById<RecyclerView>(R.id.rv_folder_list)
        val folders = (0 until list.childCount).map { list.getChildAt(it) }
        fun name(row: View) = row.findViewById<TextView>(R.id.phoder_name).text.toString()
        // The move list shows every folder, nested ones included: Root first, then Sample, Books
        // and Books' child Old, whose subtitle names its parent.
        assertEquals(listOf("Root", "Sample", "Books", "Old"), folders.map { name(it) })
        // Root starts selected, and tapping Sample moves the selection to it.
        assertEquals(View.VISIBLE, folders[0].findViewById<View>(R.id.phoder_select).visibility)
        assertEquals("Books", folders[3].findViewById<TextView>(R.id.phoder_subtitle).text.toString())
        folders[1].performClick()
        settle()
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.phoder_select).visibility)
        shadowOf(move).clickMenuItem(R.id.nav_done)
        assertTrue(move.isFinishing)

        // Returning the move result reloads the home list and leaves select mode, and Books is now
        // stored under Sample.
        shadowOf(home).receiveResult(started.intent, shadowOf(move).resultCode, shadowOf(move).resultIntent)
        settle()
        assertEquals(listOf("Sample"), names())
        assertEquals(View.GONE, home.findViewById<View>(R.id.tb_container).visibility)
        val sample = manager.getPhoders(root).single()
        assertTrue(manager.getPhoders(sample.uuid).any { it.name == "Books" })
    }

    @Test
    fun sortByNameOrNewestFirstIsKeptForLaterLoads() {
        val format = DateFormat.getDateTimeInstance()
        // Dates go through the default date-time format; apples (1.0e12 ms since the epoch) is
        // older than Zebra (1.7e12).
        folder("apples", date = format.format(Date(1_000_000_000_000)))
        folder("Zebra", date = format.format(Date(1_700_000_000_000)))
        reload()
        // Before any sort choice, Sample comes first, then Zebra, then apples.
        assertEquals(listOf("Sample", "Zebra", "apples"), names())

        menu(R.id.action_sort)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort_by_creation).performClick()
        settle()
        assertEquals(listOf("Sample", "Zebra", "apples"), names())
        // The choice is kept in Settings, so after a reload Mango (1.6e12) falls between Zebra and
        // apples.
        assertEquals(Settings.SortMethod.SORT_BY_TIME, Settings(home).sorting)
        folder("Mango", date = format.format(Date(1_600_000_000_000)))
        reload()
        assertEquals(listOf("Sample", "Zebra", "Mango", "apples"), names())

        menu(R.id.action_sort)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort_by_name).performClick()
        settle()
        // Name sort compares case-sensitively: capital M, S and Z come before lowercase apples.
        assertEquals(listOf("Mango", "Sample", "Zebra", "apples"), names())
    }

    @Test
    fun searchFiltersByNameAsYouTypeAndClosingRestoresTheList() {
        folder("Books")
        folder("Basket")
        reload()
        val search = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("bO", false)
        settle()
        assertEquals(listOf("Books"), names())
        search.collapseActionView()
        // Collapsing the search brings back every folder, in the order Basket, Books, Sample.
        assertEquals(listOf("Basket", "Books", "Sample"), names())
    }

    @Test
    fun theSearchActivityShowsTheFolderListForAnIntentThatIsNotASearch() {
        // A plain intent gets the folder list; an ACTION_SEARCH intent shows no phoder_list at
        // all.
        val activity = Robolectric.buildActivity(SearchFolderActivity::class.java, Intent()).setup().get()
        assertEquals(listOf("Sample"), names(activity))
        val search = Robolectric.buildActivity(SearchFolderActivity::class.java, Intent(Intent.ACTION_SEARCH)).setup().get()
        assertNull(search.findViewById<RecyclerView>(R.id.phoder_list))
    }
}
