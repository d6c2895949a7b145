/*
 * Caches the views of one list row, found once by id when the row is inflated: the name and
 * subtitle text, the icon, and the selection marker.
 */
package com.fennolin.magicmarker.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fennolin.magicmarker.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val phoderName : TextView?= view.findViewById(R.id.phoder_name)
        val phoderIcon : ImageView = view.findViewById(R.id.phoder_icon)
        val phoderTime : TextView? = view.findViewById(R.id.phoder_subtitle)
        val phoderSelect : ImageView = view.findViewById(R.id.phoder_select)

}
