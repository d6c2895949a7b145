/*
 * Feeds a RecyclerView with MMPhoder entries, each either a photo or a folder, followed by an
 * empty footer row when not filtering. When isFiltering is set and filterdPhoders is non-null, the
 * counts, view types and bound entries come from that list instead, and no footer appears. Binding
 * fills in the name, date and icon, then wires clicks: outside editing mode a row opens the photo
 * or folder screen, and inside it a tap toggles selection. Selection changes are reported through
 * onEditingChangeCallback with the count of selected entries in phoderList. Editing mode is a flag
 * set by startEditingMode and stopEditingMode, and it is read at bind time and tap time.
 */
package com.fennolin.magicmarker.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.activity.ImageProcessActivity
import com.fennolin.magicmarker.activity.phoder.FolderContentActivity
import com.fennolin.magicmarker.model.ImageLoader
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.datamodel.PhoderManager

class PhoderItemAdapter(val phoderList: ArrayList<MMPhoder> , val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    companion object
    {
        private const val TYPE_HEADER = 0
        private var TYPE_FOOTER = 1
        private var TYPE_ITEM = 2
        private val TAG = PhoderItemAdapter::class.toString()
    }

    /**
     * Read only while isFiltering is true; if it stays null, the full list and the footer are used
     * even when filtering.
     */
    var filterdPhoders : ArrayList<MMPhoder>? = null
    val phoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)
    var onEditCallback : ((Boolean) -> (Unit))? = null
    var isCellsEditing = false
    var onEditingChangeCallback : OnEditingChangeListener? = null

    var isFiltering = false

    /**
     * Unfiltered, five entries give six rows, the sixth being the footer; filtered rows get no
     * footer.
     */
    override fun getItemCount(): Int
    {
        if (isFiltering && filterdPhoders != null)
        {
            return filterdPhoders!!.size
        } else
        {
            // one extra slot for the footer
            return phoderList.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int
    {
        if (isFiltering && filterdPhoders != null)
        {
            return TYPE_ITEM
        }

        // The footer sits at the index just past the last entry, so with five entries position 5
        // is the footer.
        return if (position == phoderList.size) TYPE_FOOTER else TYPE_ITEM

    }

    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): RecyclerView.ViewHolder
    {

        if (viewType == TYPE_FOOTER)
        {
            val view = LayoutInflater.from(context).inflate(R.layout.empty_footer , parent , false)
            return FooterViewHolder(view)
        } else
        {
            val view = LayoutInflater.from(context).inflate(R.layout.phoder_item , parent , false)
            return ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder , position: Int)
    {
        if (holder is ViewHolder)
        {
            var phoder = phoderList[position]
            if (isFiltering && filterdPhoders != null)
            {
                phoder = filterdPhoders!![position]
            }
            holder.phoderName?.text = phoder.name
            holder.phoderTime?.text = phoder.createdDate

            if (phoder.isPhoto)
            {
                ImageLoader.loadImageToImageView(context , phoder.uri , holder.phoderIcon)
            } else
            {
                holder.phoderIcon.setImageDrawable(ContextCompat.getDrawable(context!! , R.drawable.folder_icon))
            }
            updateSelection(phoder , holder)

            // These listeners capture the entry bound now; rebinding a recycled holder replaces
            // them.
            holder.phoderSelect.setOnClickListener {
                itemSelected(phoder , holder)
            }
            holder.itemView.setOnClickListener {
                if (!isCellsEditing)
                {
                    // The uuid string is passed as an extra keyed PHODER_UUID for photos or
                    // PARENT_UUID for folders.
                    var intent: Intent
                    if (phoder.isPhoto)
                    {
                        intent = Intent(context , ImageProcessActivity::class.java).apply {
                            putExtra("PHODER_UUID" , phoder.uuid.toString())
                        }
                    } else
                    {
                        intent = Intent(context , FolderContentActivity::class.java).apply {
                            putExtra("PARENT_UUID" , phoder.uuid.toString())
                        }
                    }

                    context?.startActivity(intent)
                } else
                {
                    itemSelected(phoder , holder)
                }
            }
        } else
        {
            Log.d(TAG , "Footer is reached")
        }
    }

    private fun itemSelected(phoder : MMPhoder? , holder : ViewHolder)
    {
        // Flips the entry's flag and redraws its marker right away.
        phoder?.isSelected = !(phoder?.isSelected ?: false)

        updateSelection(phoder , holder)

        // The count scans the full phoderList rather than the filtered list, so selections hidden
        // by a filter still count.
        var num = 0
        for (phoder in phoderList)
        {
            if (phoder.isSelected) num += 1
        }
        onEditingChangeCallback?.onEditingChange(isCellsEditing , num)
    }

    private fun updateSelection(phoder : MMPhoder? , holder : ViewHolder)
    {
        // Outside editing the marker is removed from layout; inside editing it shows the tick
        // drawable when selected and the big_circle drawable otherwise.
        if (isCellsEditing)
        {
            holder.phoderSelect.visibility = View.VISIBLE
            if (phoder?.isSelected == true)
            {
                holder.phoderSelect.setImageDrawable(ContextCompat.getDrawable(context!! , R.drawable.tick))
            } else
            {
                holder.phoderSelect.setImageDrawable(ContextCompat.getDrawable(context!! , R.drawable.big_circle))
            }
        } else
        {
            holder.phoderSelect.visibility = View.GONE
        }
    }

    /**
     * Only sets the flag; taps read it at once, but markers on visible rows change only when those
     * rows are bound again.
     */
    fun startEditingMode()
    {
        isCellsEditing = true
    }

    fun stopEditingMode()
    {
        isCellsEditing = false
    }
}
