/*
 * Shows folders as selectable rows, keeping the selection in each MMPhoder's isSelected flag
 * rather than in the adapter. The constructor marks the first folder selected. Binding draws a
 * tick only on selected rows, and a row click moves the flag to that folder and redraws the whole
 * list. Because the flags live on the objects in the passed-in list, whoever holds that list can
 * read the choice afterwards.
 */
package com.fennolin.magicmarker.adapter.create

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.datamodel.PhoderManager

class FolderItemAdapter(val folderList: List<MMPhoder>, val context: Context?) : RecyclerView.Adapter<FolderItemAdapter.ViewHolder>() {

    /**
     * Lookup used during binding to fetch each folder's parent for the subtitle.
     */
    val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)

    init {
        // Guarded so an empty list does not throw; otherwise the first folder starts as the
        // default choice.
        if (folderList.isNotEmpty()) {
            folderList[0].isSelected = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderItemAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.phoder_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return folderList.size
    }

    override fun onBindViewHolder(holder: FolderItemAdapter.ViewHolder, position: Int) {
        val folder = folderList[position]
        holder.phoderName.text = folder.name
        // The subtitle is the parent's name; when the lookup finds nothing, the safe call passes
        // null as the text.
        holder.phoderSubtitle.text = phoderManager.findParentName(folder)?.name
        if (folder.isSelected) {
            holder.phoderSelect.visibility = View.VISIBLE
            holder.phoderSelect.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tick))
        } else {
            holder.phoderSelect.visibility = View.GONE
        }
        holder.phoderIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.folder_icon))
        holder.itemView.setOnClickListener(View.OnClickListener {
            // Each folder's flag becomes true only if it equals the clicked one, so clicking row 2
            // after row 0 turns row 0 off and row 2 on; notifyDataSetChanged then rebinds every
            // row so the tick moves.
            for (f in folderList) {
                f.isSelected = f == folder
            }
            notifyDataSetChanged()
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val phoderName = itemView.findViewById<TextView>(R.id.phoder_name)
        val phoderSubtitle = itemView.findViewById<TextView>(R.id.phoder_subtitle)
        val phoderSelect = itemView.findViewById<ImageView>(R.id.phoder_select)
        val phoderIcon = itemView.findViewById<ImageView>(R.id.phoder_icon)
    }
}
