/*
 * Moves a set of items, given by uuid, into one folder that the user picks from a list.
 * onCreateView reads the uuids from the "PHODERS_TO_MOVE" argument. onViewCreated loads the
 * folders from PhoderManager and hands that same list to FolderItemAdapter. onDone is called from
 * outside and reads the isSelected flags on those folder objects, then updates each item with the
 * chosen folder's uuid, so it must run after onViewCreated.
 */
package com.fennolin.magicmarker.fragment.edit

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.adapter.create.FolderItemAdapter
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.datamodel.PhoderManager

import kotlinx.android.synthetic.main.fragment_move2folder.view.*

class Move2FolderFragment : Fragment() {

    companion object {
        val TAG = Move2FolderFragment.toString()

        /**
         * Use this factory method to create a new instance of this fragment
         */
        fun newInstance() =
            Move2FolderFragment()
    }

    // The same list object is given to the adapter, and onDone reads the isSelected state from it.
    private var folderList: List<MMPhoder>? = null
    private var phoderList: ArrayList<String>? = null
    private val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_move2folder, container, false)
        // This is null if the fragment has no arguments or no entry under this key.
        phoderList = arguments?.getStringArrayList("PHODERS_TO_MOVE")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.rv_folder_list.layoutManager = LinearLayoutManager(activity)
        folderList = phoderManager.getFolderList()
        this.view!!.rv_folder_list.adapter = FolderItemAdapter(folderList!!, activity)
        this.view!!.rv_folder_list.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
    }

    fun onDone(){
        // If no folder is selected this stays null, and each item is then updated with a null
        // parent uuid.
        var destinationPhoder: MMPhoder? = null
        // Only the first selected folder counts, and any later selected ones are ignored.
        for (folder in folderList!!) {
            if (folder.isSelected) {
                destinationPhoder = folder
                break
            }
        }
        // Both lists must be set before onDone runs, because a null list throws.
        for (phoderUuid in phoderList!!) {
            // The !! throws if a uuid has no stored item, which stops the loop after the earlier
            // items have already been updated.
            val phoder = phoderManager.getPhoder(phoderUuid)!!
            phoderManager.updatePhoder(phoder, destinationPhoder?.uuid)
        }
    }
}
