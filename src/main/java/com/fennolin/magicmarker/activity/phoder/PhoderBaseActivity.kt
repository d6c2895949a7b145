/*
 * A base screen that places a PhoderContentFragment in the layout container and wires the toolbar
 * menu (search, select, select all, sort) and a floating button whose bottom sheet offers a new
 * folder, the camera or the gallery. initViews must run before the sort action is used, because it
 * assigns the lateinit settings and sort dialog. Images picked by the user come back through
 * onActivityResult and are forwarded to AddPhoderToFolderActivity with request code 213. When that
 * screen, or the move screen, returns OK, the fragment reloads and leaves edit mode. The floating
 * button's visibility and the select item's title are kept in step with the fragment's edit mode
 * across all the handlers.
 */
package com.fennolin.magicmarker.activity.phoder

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.activity.create.AddPhoderToFolderActivity
import com.fennolin.magicmarker.activity.edit.MovePhoderToFolderActivity
import com.fennolin.magicmarker.adapter.OnEditingChangeListener
import com.fennolin.magicmarker.customview.EditAlertDialog
import com.fennolin.magicmarker.customview.FabBottomSheet
import com.fennolin.magicmarker.fragment.PhoderContentFragment
import com.fennolin.magicmarker.fragment.SettingsFragment
import com.fennolin.magicmarker.model.Settings
import kotlin.text.isBlank

/**
 * Open so subclasses can share this setup; it listens to the search view itself so typed text
 * reaches the fragment's filter.
 */
open class PhoderBaseActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    /**
     * True while nav_home_menu is inflated into the toolbar; onCreateOptionsMenu and
     * showActionBarMenu set it, and hideActionBarMenu clears it.
     */
    var hasActionMenu = false
    /**
     * Sent as EXTRA_PARENT_ID to AddPhoderToFolderActivity; it stays null unless something assigns
     * it.
     */
    var parentUUID: String? = null
    var phoderFragment: PhoderContentFragment? = null
    var settingsFragment: SettingsFragment? = null
    /**
     * Assigned only in initViews, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settings: Settings
    /**
     * Also assigned only in initViews; choosing the sort menu item before then throws.
     */
    private lateinit var mBottomSheetDialog: BottomSheetDialog
    private var bsSortBehavior = 4
    var sortMethod = Settings.SortMethod.SORT_BY_NAME
    /**
     * Cleared before each gallery launch and passed to the picker as its origin, then replaced by
     * the picked list in onActivityResult.
     */
    private var images = ArrayList<Image>()

    /**
     * Set up basic views and initial data
     */
    fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Each click builds a fresh sheet; it is dismissed before the chosen action runs.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val fabBottomSheet = FabBottomSheet(this)
            fabBottomSheet.show()
            fabBottomSheet.onSelectListener = { index ->
                fabBottomSheet.dismiss()
                when (index) {
                    FabBottomSheet.NEW_FOLDER_TAG -> addNewFolder()
                    FabBottomSheet.NEW_CAMERA_TAG -> captureImage()
                    FabBottomSheet.NEW_GALLERY_TAG -> pickFromGallery()
                }
            }
        }

        settings = Settings(this)

        mBottomSheetDialog = BottomSheetDialog(this)
        // Inflated with a null root because the dialog supplies the parent when the view is set as
        // its content.
        val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_sort, null)
        mBottomSheetDialog.setContentView(view)
        val sortByNameLayout: ConstraintLayout = view.findViewById(R.id.sort_by_name)
        val sortByTimeLayout: ConstraintLayout = view.findViewById(R.id.sort_by_creation)
        val sortByNameImageView: ImageView = view.findViewById(R.id.select_by_name)
        val sortByTimeImageView: ImageView = view.findViewById(R.id.select_by_creation)

        // Each sort row shows its own check mark, hides the other, re-sorts the fragment (skipped
        // if no fragment exists yet) and stores the choice in settings.
        sortByNameLayout.setOnClickListener {
            sortByNameImageView.visibility = View.VISIBLE
            sortByTimeImageView.visibility = View.GONE
            phoderFragment?.sortBy(Settings.SortMethod.SORT_BY_NAME)
            settings.sorting = Settings.SortMethod.SORT_BY_NAME
            mBottomSheetDialog.dismiss()
        }

        sortByTimeLayout.setOnClickListener {
            sortByTimeImageView.visibility = View.VISIBLE
            sortByNameImageView.visibility = View.GONE
            phoderFragment?.sortBy(Settings.SortMethod.SORT_BY_TIME)
            settings.sorting = Settings.SortMethod.SORT_BY_TIME
            mBottomSheetDialog.dismiss()
        }

        // Sets the first check mark from the stored choice; any value other than SORT_BY_NAME
        // shows the time mark.
        if (settings.sorting === Settings.SortMethod.SORT_BY_NAME) {
            sortByNameImageView.visibility = View.VISIBLE
            sortByTimeImageView.visibility = View.GONE
        } else {
            sortByTimeImageView.visibility = View.VISIBLE
            sortByNameImageView.visibility = View.GONE
        }
    }

    /**
     * replace removes whatever fragment is in layout_container, and the commit runs
     * asynchronously, not before this method returns.
     */
    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, fragment)
        transaction.commit()
    }

    /**
     * The existing fragment instance is reused, while its callbacks are reassigned on every call.
     */
    fun openHomeFragment() {
        if (phoderFragment == null) {
            phoderFragment = PhoderContentFragment.newInstance()
        }
        phoderFragment!!.onEditingChangeCallback = object : OnEditingChangeListener {
            override fun onEditingChange(isEditMode: Boolean, selectedNum: Int) {

            }
        }
        // Once editing finishes, the button and the select title follow isCellEditing: still
        // editing hides the button and shows the cancel title.
        phoderFragment!!.onFinishEditingCallback = {
            if (! phoderFragment!!.isCellEditing) {
                findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                changeItemTitle(R.id.action_select, getString(R.string.action_select))
            } else {
                findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                changeItemTitle(R.id.action_select, getString(R.string.action_cancel_select))
            }
        }
        openFragment(phoderFragment!!)
    }

    fun showActionBarMenu(title: CharSequence) {
        findViewById<Toolbar>(R.id.toolbar).title = title
        // The guard stops a second inflate, which would add duplicate items to the toolbar menu.
        if (!hasActionMenu) {
            findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.nav_home_menu)
            hasActionMenu = true
        }
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
    }

    fun hideActionBarMenu(title: CharSequence) {
        findViewById<Toolbar>(R.id.toolbar).title = title
        // Clearing the menu also resets the flag, so the next showActionBarMenu inflates it again.
        findViewById<Toolbar>(R.id.toolbar).menu.clear()
        hasActionMenu = false
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cleared first so that repeated calls do not stack a second copy of the items.
        menu.clear()
        val inflater = menuInflater
        inflater.inflate(R.menu.nav_home_menu, menu)
        hasActionMenu = true
        val searchItem = menu.findItem(R.id.action_search)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as? SearchManager
        val searchView = searchItem?.actionView as? SearchView
            // The searchable info comes from SearchFolderActivity; if the service or the search
            // view is missing, the safe calls skip this setup.
            val componentName = ComponentName(this, SearchFolderActivity::class.java)
        searchView?.setSearchableInfo(searchManager?.getSearchableInfo(componentName))
        searchView?.setOnQueryTextListener(this)
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // While search is open, the other items and the button are hidden and edit mode ends,
            // so selection is never active during filtering.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                setItemsVisibility(menu, searchItem, false)
                findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                phoderFragment?.stopEditingMode()
                return true
            }

            // Collapsing restores the items and the button and drops the filter; edit mode stays
            // off.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setItemsVisibility(menu, searchItem, true)
                findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                phoderFragment?.stopFiltering()
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_select -> {
                // Depends on openHomeFragment having created the fragment; otherwise the non-null
                // assertion throws.
                if (phoderFragment!!.isCellEditing) {
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    item.title = getString(R.string.action_select)
                    phoderFragment?.stopEditingMode()
                } else {
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                    item.title = getString(R.string.action_cancel_select)
                    phoderFragment?.startEditingMode()
                }
                return true
            }

            // Select all puts the toolbar into the editing state too, since selecting needs edit
            // mode.
            R.id.action_select_all -> {
                findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                changeItemTitle(R.id.action_select, getString(R.string.action_cancel_select))
                phoderFragment?.selectAllPhoders()
                return true
            }

            R.id.action_sort -> {
                mBottomSheetDialog.show()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaves the given item alone, so the expanded search view itself stays visible.
     */
    private fun setItemsVisibility(menu: Menu, exception: MenuItem?, visible: Boolean) {
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            if (item !== exception) item.isVisible = visible
        }
    }

    /**
     * Searches the toolbar's menu by id; if no item matches, nothing changes.
     */
    private fun changeItemTitle(itemId: Int, title: CharSequence) {
        val size = findViewById<Toolbar>(R.id.toolbar).menu.size()
        for(i in 0 until size) {
            findViewById<Toolbar>(R.id.toolbar).menu.getItem(i)?.let {
                if (it.itemId == itemId) {
                    it.title = title
                }
            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        Log.d("Search", newText)
        // Sends every change of the text to the fragment's filter; returning false leaves the
        // SearchView's default handling in place.
        phoderFragment?.onFilterContentChange(newText!!)
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        Log.d("Search", query)
        // Returning true marks the submit as handled, so SearchView does not launch its own search
        // intent.
        return true
    }

    internal fun addNewFolder() {
        val alertDialog = EditAlertDialog(this, getString(R.string.folder_name), getString(R.string.new_folder))
        val mAlertDialog = alertDialog.alertDialog
        val editText = alertDialog.editText
        // The create button acts only on a non-blank name: typing "   " creates nothing.
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.create),
                { _, _ ->
                    if (editText.text.isNotEmpty() && !editText.text.isBlank()) {
                        // Hide Keyboard
                        EditAlertDialog.hideKeyboardFrom(this, editText)
                        mAlertDialog.dismiss()
                        phoderFragment?.addPholder(editText.text.toString(), false)
                    }
                })
        mAlertDialog.show()
    }

    /**
     * The chosen images return through onActivityResult, where ImagePicker.shouldHandle claims
     * them.
     */
    fun pickFromGallery() {
        val imagePicker = ImagePicker.create(this)
                .language("en")
                .returnMode(ReturnMode.NONE)
                .folderMode(false)
                .includeVideo(false)
                .toolbarArrowColor(Color.WHITE)
                .toolbarFolderTitle("Photo")
                .toolbarImageTitle("Tap to select")
                .toolbarDoneButtonText("Next")

        // Starting from an empty origin means no image is preselected in the picker.
        images.clear()
        imagePicker.origin(images)
        imagePicker.imageFullDirectory(Environment.getExternalStorageDirectory().path).start()
    }

    fun captureImage() {
        // Camera results take the same ImagePicker branch of onActivityResult as gallery results.
        ImagePicker.cameraOnly().start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a list of picked images
            images = ImagePicker.getImages(data) as ArrayList<Image>
            if (images.isNotEmpty()) {
                val intent = Intent(this, AddPhoderToFolderActivity::class.java)
                // The count picks the mode: 1 image gives ADD_SINGLE_IMAGE, while 3 images give
                // ADD_MULTI_IMAGE.
                if (images.size == 1) {
                    intent.putExtra("FRAGMENT_INDEX", AddPhoderToFolderActivity.ADD_SINGLE_IMAGE)
                } else {
                    intent.putExtra("FRAGMENT_INDEX", AddPhoderToFolderActivity.ADD_MULTI_IMAGE)
                }
                intent.putExtra("EXTRA_PARENT_ID", parentUUID)
                intent.putParcelableArrayListExtra("EXTRA_IMAGES", images)
                // 213 is the request code that the else branch below matches when this screen
                // returns.
                startActivityForResult(intent, 213)
            }
            // Picker results return here without reaching super.
            return
        } else if (resultCode == Activity.RESULT_OK &&
                (requestCode == 213 || requestCode == MovePhoderToFolderActivity.MOVE_REQUEST_CODE)) {
            // Reload the content and leave selection mode
            phoderFragment?.loadData()
            // After the reload, the UI returns to the non-editing state so it matches the
            // stopEditingMode call that follows.
            findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
            changeItemTitle(R.id.action_select, getString(R.string.action_select))
            phoderFragment?.stopEditingMode()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
