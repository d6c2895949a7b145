/*
 * Collects a destination folder and file names for a batch of picked images, and onDone stores
 * each image as a new entry under the parent folder. onCreateView reads the images and the parent
 * id from the arguments. onViewCreated uses them to choose between an editable single-image name
 * and a label that relaunches AddPhoderToFolderActivity in rename-all mode, and to list the parent
 * folder. onDone and updateImages are public entry points for the host. onDone reads the name
 * field, so it needs the view built by onViewCreated.
 */
package com.fennolin.magicmarker.fragment.create

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.activity.create.AddPhoderToFolderActivity
import com.fennolin.magicmarker.adapter.create.FolderItemAdapter
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMUtils

import java.util.UUID

class Add2FolderFragment : Fragment() {

    private var images: java.util.ArrayList<Image>? = null
    private var folderList: ArrayList<MMPhoder>? = null
    private var parentUUID: String? = null
    /**
     * Resolved when the fragment object is constructed, so the application's SQL helper must
     * already exist by then.
     */
    private val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add2folder, container, false)

        // Missing keys, or no arguments at all, leave these fields null.
        images = arguments?.getParcelableArrayList("EXTRA_IMAGES")
        parentUUID = arguments?.getString("EXTRA_PARENT_ID")

        return view
    }

    override fun onStart() {
        super.onStart()

        // Let the scroll view itself hold focus so it does not jump to a focusable child
        val scrollView = view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
        scrollView.parent.requestChildFocus(
            scrollView,
            scrollView
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Single-image mode shows an editable file name; any other index, including a missing
        // argument, shows a tappable label instead.
        val fragmentIndex = arguments?.getInt("FRAGMENT_INDEX")
        if (fragmentIndex == AddPhoderToFolderActivity.ADD_SINGLE_IMAGE) {
            this.view!!.findViewById<TextView>(R.id.title_file_name).text = getString(R.string.file_name)
            if (images?.isEmpty() == false) {
                // Only the part before the extension goes into the field; onDone re-attaches the
                // extension when saving.
                val baseFileName = MMUtils.File.seperateFileExtension(images!![0].name).first
                this.view!!.findViewById<EditText>(R.id.et_file_name).setText(baseFileName)
            }

            this.view!!.findViewById<EditText>(R.id.et_file_name).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_file_name).visibility = View.GONE
        } else {
            this.view!!.findViewById<TextView>(R.id.title_file_name).text = " "
            this.view!!.findViewById<EditText>(R.id.et_file_name).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.tv_file_name).visibility = View.VISIBLE

            this.view!!.findViewById<TextView>(R.id.tv_file_name)
                    .setOnClickListener {
                        val addPhoderToFolderActivity = Intent(activity, AddPhoderToFolderActivity::class.java)
                        // Opens the same activity in rename-all mode, passing the current images;
                        // the result comes back to the activity with RENAME_REQUEST_CODE.
                        addPhoderToFolderActivity.putExtra("FRAGMENT_INDEX", AddPhoderToFolderActivity.RENAME_ALL)
                        addPhoderToFolderActivity.putParcelableArrayListExtra("EXTRA_IMAGES", images)
                        activity?.startActivityForResult(
                            addPhoderToFolderActivity, AddPhoderToFolderActivity.RENAME_REQUEST_CODE
                        )
                    }
        }

        this.view!!.findViewById<RecyclerView>(R.id.rv_folder_list).layoutManager =
                LinearLayoutManager(activity)

        // The list holds at most one item, the parent folder, and stays empty when getPhoder finds
        // nothing for parentUUID.
        folderList = ArrayList()
        val phoder = phoderManager.getPhoder(parentUUID)
        if (phoder != null) {
            folderList?.add(phoder)
        }
        this.view!!.findViewById<RecyclerView>(R.id.rv_folder_list).adapter =
                FolderItemAdapter(folderList!!, activity)
        this.view!!.findViewById<RecyclerView>(R.id.rv_folder_list).addItemDecoration(
                DividerItemDecoration(
                        activity,
                        DividerItemDecoration.VERTICAL
                )
        )
    }

    /**
     * Adds one entry per image under parentUUID, each with a fresh UUID, the current time and the
     * default brush. A single image takes the name typed in the field, with its own extension; a
     * blank field keeps its name. Null images throw, and a null or malformed parentUUID
     * makes UUID.fromString throw.
     */
    fun onDone() {
        // The field is read even in multi-image mode, where it is hidden; the mode check below
        // decides whether the text is used.
        val typedName = view!!.findViewById<EditText>(R.id.et_file_name).text.toString()
        if (arguments?.getInt("FRAGMENT_INDEX") == AddPhoderToFolderActivity.ADD_SINGLE_IMAGE && typedName.isNotBlank()) {
            // Example: if the first image is named IMG_01.jpg and seperateFileExtension splits it
            // into IMG_01 and jpg, typing Receipt renames it Receipt.jpg. The Image object is
            // changed in place before it is saved.
            images!![0].name = typedName + "." + MMUtils.File.seperateFileExtension(images!![0].name).second
        }
        // Settings is constructed again for every image to read the default brush, and context!!
        // throws if the fragment is not attached.
        images!!.forEach { image ->
            phoderManager.addPhoder(
                MMPhoder(
                    image.name,
                    UUID.randomUUID(),
                    true,
                    MMUtils.DateTime.current(),
                    image.path,
                    null,
                    false,
                    false,
                    arrayListOf(Settings(context!!).defaultBrush)
                ), UUID.fromString(parentUUID)
            )
        }
    }

    /**
     * A null or empty set is ignored and the previous images stay in use. A non-empty set replaces
     * them for the next onDone and for any later rename-all launch, but the name field already
     * shown is not refreshed.
     */
    fun updateImages(newSet: ArrayList<Image>?) {
        if (!newSet.isNullOrEmpty()) {
            images = newSet
        }
    }

    companion object {
        val TAG: String = Add2FolderFragment.toString()

        fun newInstance(): Add2FolderFragment {
            return Add2FolderFragment()
        }
    }
}
