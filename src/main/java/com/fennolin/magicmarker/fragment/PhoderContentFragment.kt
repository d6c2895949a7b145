/*
 * Lists the items stored under one parent folder in a RecyclerView and runs an edit mode for
 * moving, renaming and deleting the selected ones. onViewCreated calls loadData, which reads the
 * parent from the hosting activity's intent, fetches its children through PhoderManager, builds
 * the adapter and applies the saved sort order. The phoders list is shared by display, selection,
 * sorting and filtering; each edit changes it in place and then asks the adapter to redraw.
 * Selection counts flow from the adapter's callback into selectedNo and the editing toolbar, and
 * are passed on to onEditingChangeCallback. Many public methods reach the view with !! or the
 * lateinit adapter, so hosts must call them only after the view is created.
 */
package com.fennolin.magicmarker.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.activity.edit.MovePhoderToFolderActivity
import com.fennolin.magicmarker.adapter.OnEditingChangeListener
import com.fennolin.magicmarker.adapter.PhoderItemAdapter
import com.fennolin.magicmarker.customview.DividerItemDecorator
import com.fennolin.magicmarker.customview.EditAlertDialog
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import com.fennolin.magicmarker.utils.MMUtils

import java.text.DateFormat
import java.text.ParsePosition
import java.util.ArrayList
import java.util.UUID

class PhoderContentFragment : Fragment(), Toolbar.OnMenuItemClickListener {
    /**
     * Last selection count, from the adapter callback or from selectAllPhoders; rename is only
     * offered when it is exactly 1.
     */
    private var selectedNo: Int = 0
    /**
     * Assigned in loadData; any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PhoderItemAdapter
    /**
     * Set true by startEditingMode and selectAllPhoders, and false by stopEditingMode.
     */
    var isCellEditing = false
    /**
     * String form of the folder whose children are shown; null until loadData runs.
     */
    private var parentUUID: String? = null
    /**
     * The list handed to the adapter in loadData; every change here is followed by
     * notifyDataSetChanged.
     */
    private var phoders: ArrayList<MMPhoder> = arrayListOf()
    var onEditingChangeCallback: OnEditingChangeListener? = null
    var onFinishEditingCallback: (() -> Unit)? = null

    private val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)

    companion object {
        // This is the companion object's default toString, a class name plus hash code, not a
        // fixed literal.
        val TAG = this.toString()

        fun newInstance(): PhoderContentFragment {
            // No arguments are set; the parent folder comes from the activity's intent instead.
            val fragment = PhoderContentFragment()

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phoder_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadData looks up the RecyclerView through view!!, so it can only run once the view
        // exists.
        loadData()

        view.findViewById<RecyclerView>(R.id.phoder_list).layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is detached when the view is built.
        view.findViewById<RecyclerView>(R.id.phoder_list).addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(activity!!, R.drawable.divider_default)!!))
        // The edit toolbar starts hidden and only appears when edit mode begins.
        initEditToolbar()
    }

    fun loadData() {
        // A String extra "PARENT_UUID" is used as is; if it is missing or has another type, the
        // root UUID is used.
        parentUUID = activity?.intent?.extras?.get("PARENT_UUID") as? String ?: MMConst.getRootUUID().toString()
        // UUID.fromString throws IllegalArgumentException if the extra is not a well-formed UUID.
        phoders = phoderManager.getPhoders(UUID.fromString(parentUUID!!))

        adapter = PhoderItemAdapter(phoders, activity)
        adapter.onEditingChangeCallback = object : OnEditingChangeListener {
            override fun onEditingChange(isEditMode: Boolean, selectedNum: Int) {
                // The count is stored before updateMenuItem so the rename click check reads the
                // same number the toolbar shows.
                this@PhoderContentFragment.selectedNo = selectedNum
                updateMenuItem(selectedNum)
                onEditingChangeCallback?.onEditingChange(isEditMode, selectedNum)
            }
        }
        // Item clicks outside edit mode only log.
        adapter.onEditCallback = {
            Log.d("Test", "Item selected!")

        }

        view!!.findViewById<RecyclerView>(R.id.phoder_list).adapter = adapter
        // sortBy also calls notifyDataSetChanged, so the first draw already uses the saved order.
        sortBy(Settings(activity!!).sorting)
    }

    fun addPholder(name: String, isPhoto: Boolean) {
        Thread(Runnable {
            // Runs off the UI thread; the adjusted name is computed against parentUUID, so
            // loadData must have run first or the !! throws.
            val n = MMUtils.File.renameDuplicatedFolder(name, parentUUID!!)
            val phoder = MMPhoder(n, UUID.randomUUID(), isPhoto, MMUtils.DateTime.current(), "uri")
            this@PhoderContentFragment.activity?.runOnUiThread { phoders.add(phoder); adapter.notifyDataSetChanged() }

            // The item is appended and the list refreshed on the UI thread, which alone touches
            // phoders; the row can show before the database insert below stores it.
            phoderManager.addPhoder(phoder, UUID.fromString(parentUUID))
        }).start()
    }

    fun removePholders() {
        // An explicit iterator lets items be removed during the pass without
        // ConcurrentModificationException.
        val iterator = this.phoders.iterator()
        while (iterator.hasNext()) {
            val phoder = iterator.next()
            if (phoder.isSelected) {
                iterator.remove()
                // Each database delete runs on the calling thread, right after the item leaves the
                // list.
                phoderManager.removePhoder(phoder)
            }
        }
        // stopEditingMode clears the remaining selections, redraws and hides the toolbar before
        // the host is told editing is over.
        stopEditingMode()
        isCellEditing = false
        onFinishEditingCallback?.invoke()
    }

    fun renamePhoders(selectedItem: MMPhoder, newName: String) {
        // The item is changed in place, so the list keeps its position and only a redraw is
        // needed.
        selectedItem.name = newName
        phoderManager.updatePhoder(selectedItem, UUID.fromString(parentUUID))
        adapter.notifyDataSetChanged()
    }

    private fun initEditToolbar() {
        // This literal title is replaced by updateMenuItem on the first selection change.
        view!!.findViewById<Toolbar>(R.id.editingToolbar).setTitle("0 item")
        view!!.findViewById<Toolbar>(R.id.editingToolbar).inflateMenu(R.menu.tb_menu_editing)
        view!!.findViewById<Toolbar>(R.id.editingToolbar).setOnMenuItemClickListener(this@PhoderContentFragment)
        hideBottomToolbar()
    }

    private fun updateMenuItem(num: Int) {
        // Counts 0 and 1 use the singular string and 2 or more use the plural; for 3 the title is
        // "3 " followed by edit_items.
        if (num <= 1) {
            view!!.findViewById<Toolbar>(R.id.editingToolbar).title = "$num ${getString(R.string.edit_item)}"
        } else {
            view!!.findViewById<Toolbar>(R.id.editingToolbar).title = "$num ${getString(R.string.edit_items)}"
        }

        // Change rename button color
        val renameText = view!!.findViewById<Toolbar>(R.id.editingToolbar).findViewById<TextView?>(R.id.edit_menu_rename)
        // The rename label is greyed unless exactly one item is selected, matching the selectedNo
        // == 1 check in onMenuItemClick.
        if (num != 1) {
            renameText?.setTextColor(ContextCompat.getColor(this@PhoderContentFragment.context!!, R.color.colorLightGray))
        } else {
            renameText?.setTextColor(ContextCompat.getColor(this@PhoderContentFragment.context!!, R.color.editToolbarTextColor))
        }

    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item matches no branch, and the method still returns true, so every click counts
        // as handled.
        when (item?.itemId) {
            R.id.edit_menu_move -> {
                val moveIntent = Intent(activity, MovePhoderToFolderActivity::class.java)
                // The UUID list is built at click time from the items flagged as selected.
                moveIntent.putStringArrayListExtra("PHODERS_TO_MOVE", selectedItemsUUID)
                // Started from the activity, so the result with MOVE_REQUEST_CODE is delivered to
                // the activity, not this fragment.
                this@PhoderContentFragment.activity?.startActivityForResult(moveIntent, MovePhoderToFolderActivity.MOVE_REQUEST_CODE)
                Log.d(TAG, "Edit Move Clicked")
            }
            R.id.edit_menu_rename -> {
                // With 0 or 2 or more selected, rename only logs.
                if (selectedNo == 1) {
                    // If the count says 1 but no item is flagged, the click is consumed with no
                    // dialog.
                    val selectedItem = this.selectedItem ?: return true
                    var promote = getString(R.string.folder_name)
                    var text = selectedItem.name
                    var fileExt: String? = null
                    if (selectedItem.isPhoto) {
                        promote = getString(R.string.file_name)
                        // For a photo, the dialog edits only the first part of the returned pair;
                        // the second part is kept in fileExt and added back after a dot on
                        // confirm.
                        val t = MMUtils.File.seperateFileExtension(text!!)
                        text = t.first
                        fileExt = t.second
                    }
                    val renameDialog = EditAlertDialog(activity!!, promote, text)
                    val alertDialog = renameDialog.alertDialog
                    val editText = renameDialog.editText
                    // Only non-blank input renames; empty or whitespace-only text runs nothing in
                    // this handler.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.edit_rename)
                    ) { dialog, which ->
                        if (editText.text.length > 0 && !editText.text.isBlank()) {
                            EditAlertDialog.hideKeyboardFrom(activity!!, editText)
                            alertDialog.dismiss()

                            // This clears every isSelected flag, but selectedItem was captured
                            // earlier, so the rename still hits the right item.
                            stopEditingMode()
                            // Folders have no extension to put back
                            val newName = if (fileExt != null) editText.text.toString() + "." + fileExt else editText.text.toString()
                            renamePhoders(selectedItem, newName)
                        }
                    }
                    // Cancelling the dialog also leaves edit mode.
                    renameDialog.onCancelled = { this@PhoderContentFragment.stopEditingMode() }
                    alertDialog.show()
                }
                Log.d(TAG, "Edit Rename Clicked")
            }
            R.id.edit_menu_delete -> {
                // Delete acts at once, with no confirmation.
                removePholders()
                Log.d(TAG, "Edit Delete Clicked")
            }
        }
        return true
    }

    // First selected item, or null
    private val selectedItem: MMPhoder?
        get() {
            // The return inside the inline forEach exits the getter at the first selected item, in
            // list order.
            phoders.forEach { if (it.isSelected) return it }
            return null
        }

    // Selected items uuid (string)
    private val selectedItemsUUID: ArrayList<String>
        get() {
            val uuids = arrayListOf<String>()
            this.phoders.forEach {
                if (it.isSelected) {
                    uuids.add(it.uuid.toString())
                }
            }

            return uuids
        }

    /**
     * The title is reset to 0, but existing isSelected flags are left as they are.
     */
    fun startEditingMode() {
        isCellEditing = true
        this@PhoderContentFragment.view!!.findViewById<CardView>(R.id.tb_container).visibility = View.VISIBLE
        updateMenuItem(0)

        adapter.startEditingMode()
        adapter.notifyDataSetChanged()
    }

    /**
     * Marks every item selected and sets the count, title and rename colour from the full list
     * size, bypassing the adapter's selection callback.
     */
    fun selectAllPhoders() {
        isCellEditing = true
        this@PhoderContentFragment.view!!.findViewById<CardView>(R.id.tb_container).visibility = View.VISIBLE

        phoders.forEach {
            it.isSelected = true
        }

        selectedNo = phoders.size
        updateMenuItem(selectedNo)

        // The adapter enters edit mode after the flags are set, so the redraw shows every row
        // checked.
        adapter.startEditingMode()
        adapter.notifyDataSetChanged()
    }

    /**
     * selectedNo is not reset here; the next selection callback or updateMenuItem call sets it
     * again.
     */
    fun stopEditingMode() {
        isCellEditing = false
        this@PhoderContentFragment.phoders.forEach { it.isSelected = false }

        adapter.stopEditingMode()
        adapter.notifyDataSetChanged()

        hideBottomToolbar()
    }

    fun hideBottomToolbar() {
        this@PhoderContentFragment.view!!.findViewById<CardView>(R.id.tb_container).visibility = View.GONE
    }

    fun sortBy(mode: Settings.SortMethod) {
        // Name sorting uses case-sensitive String order, and null names come first.
        if (mode == Settings.SortMethod.SORT_BY_NAME) {
            if (phoders.size > 1) this.phoders.sortBy { it.name }
        } else {
            // The date is display text, so it is read back as a date to compare
            if (phoders.size > 1) this.phoders.sortByDescending { DateFormat.getDateTimeInstance().parse(it.createdDate, ParsePosition(0)) }
        }
        // The adapter is redrawn even when the guard skips sorting a list of 0 or 1 items.
        adapter.notifyDataSetChanged()
    }

    // Filter content
    fun onFilterContentChange(query: String) {
        // Fitler current copy of phoders
        var i = 0
        val filteredPhoders = arrayListOf<MMPhoder>()
        while (i < phoders.size) {
            // Matching is case-insensitive; items with a null name never match, and an empty query
            // matches every non-null name.
            if (phoders[i].name?.contains(query, true) == true) filteredPhoders.add(phoders[i])
            i++
        }

        // Give adapver the filtered result and start filtering
        adapter.filterdPhoders = filteredPhoders
        adapter.isFiltering = true
        adapter.notifyDataSetChanged()
    }

    /**
     * The adapter goes back to the full list; the last filtered list is left in place and unused.
     */
    fun stopFiltering() {
        adapter.isFiltering = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends fixed sample items to the in-memory list only, with no database writes and no
     * adapter redraw.
     */
    fun addPhoders() {
        val dog = MMPhoder("dog")
        // Only the first two items set isPhoto explicitly; the rest keep what MMPhoder's
        // one-argument constructor sets.
        dog.isPhoto = false
        phoders.add(dog)

        val cat = MMPhoder("cat")
        cat.isPhoto = false
        phoders.add(cat)

        phoders.add(MMPhoder("owl"))
        phoders.add(MMPhoder("cheetah"))
        phoders.add(MMPhoder("raccoon"))
        phoders.add(MMPhoder("bird"))
        phoders.add(MMPhoder("snake"))
        phoders.add(MMPhoder("lizard"))
        phoders.add(MMPhoder("hamster"))
        phoders.add(MMPhoder("bear"))
        phoders.add(MMPhoder("lion"))
        phoders.add(MMPhoder("tiger"))
        phoders.add(MMPhoder("horse"))
        phoders.add(MMPhoder("frog"))
        phoders.add(MMPhoder("fish"))
        phoders.add(MMPhoder("shark"))
        phoders.add(MMPhoder("turtle"))
        phoders.add(MMPhoder("elephant"))
        phoders.add(MMPhoder("cow"))
        phoders.add(MMPhoder("beaver"))
        phoders.add(MMPhoder("bison"))
        phoders.add(MMPhoder("porcupine"))
        phoders.add(MMPhoder("rat"))
        phoders.add(MMPhoder("mouse"))
        phoders.add(MMPhoder("goose"))
        phoders.add(MMPhoder("deer"))
        phoders.add(MMPhoder("fox"))
        phoders.add(MMPhoder("moose"))
        phoders.add(MMPhoder("buffalo"))
        phoders.add(MMPhoder("monkey"))
        phoders.add(MMPhoder("penguin"))
        phoders.add(MMPhoder("parrot"))
    }
}
