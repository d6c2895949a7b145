/*
 * Shows a list of picked images under one name field, and each edit of that field is applied to
 * the whole list. onCreateView reads the images from the fragment arguments. onViewCreated seeds
 * the field from the first image's name and builds the list view over the same images reference.
 * After that, each edit reaches afterTextChanged, which passes the whole list and the new text to
 * MMUtils.File.renameAll and then redraws the rows.
 */
package com.fennolin.magicmarker.fragment.create

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.adapter.create.ImageItemAdapter
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMUtils

import kotlinx.android.synthetic.main.fragment_rename_all.view.*

class RenameAllFragment : Fragment(), TextWatcher {

    companion object {
        /**
         * Built from the companion object's toString, so the text holds the companion's class name
         * and hash, not a plain literal.
         */
        val TAG = RenameAllFragment.toString()

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment RenameAllFragment.
         */
        fun newInstance() =
            RenameAllFragment()
    }

    // Stays null until onCreateView runs, and stays null if no arguments or no "EXTRA_IMAGES"
    // entry were supplied.
    private var images: List<Image>? = null
    private val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_rename_all, container, false)
        images = arguments?.getParcelableArrayList<Image>("EXTRA_IMAGES")
        return view
    }

    override fun onStart() {
        super.onStart()
        // Each time the fragment starts, this reports nestedScrollView to its parent as both the
        // child asking for focus and the focused view.
        view!!.nestedScrollView.parent.requestChildFocus(
            view!!.nestedScrollView, view!!.nestedScrollView
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The name field is seeded only when at least one image was passed; with an empty or
        // missing list it stays as inflated and gets no watcher.
        if (images != null && !images!!.isEmpty()) {
            val (file, extension) = MMUtils.File.seperateFileExtension(images!![0].name)
            this.view!!.et_file_name.setText(file)
            // The watcher is attached after setText, so seeding the field does not itself trigger
            // a rename.
            this.view!!.et_file_name.addTextChangedListener(this)
        }

        this.view!!.rv_image_list.layoutManager = LinearLayoutManager(activity)
        // Unlike the block above, this line needs images to be non-null, because the !! throws
        // when no list was passed.
        this.view!!.rv_image_list.adapter = ImageItemAdapter(images!!, activity)
        this.view!!.rv_image_list.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
    }

    override fun afterTextChanged(editable: Editable?) {
        // A null Editable reaches renameAll as a null name, and the notify afterwards makes the
        // adapter rebind every row.
        MMUtils.File.renameAll(images ,editable?.toString())
        view!!.rv_image_list.adapter!!.notifyDataSetChanged()
    }

    // TextWatcher requires these two callbacks, and only afterTextChanged acts on edits.
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
