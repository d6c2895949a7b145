/*
 * Holds an inflated footer row and exposes its ConstraintLayout, found by the id footer_layout.
 */
package com.fennolin.magicmarker.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View

import com.fennolin.magicmarker.R

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    val layout : ConstraintLayout = view.findViewById(R.id.footer_layout)
}
