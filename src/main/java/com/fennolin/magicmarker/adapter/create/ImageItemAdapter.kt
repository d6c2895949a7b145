/*
 * Binds a list of picked images to rows that show each file's name and a thumbnail loaded from its
 * path by ImageLoader. Rows hold no state and have no click handling, so the adapter only displays
 * the list.
 */
package com.fennolin.magicmarker.adapter.create

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.model.ImageLoader

class ImageItemAdapter(val imageList: List<Image>, val context: Context?) : RecyclerView.Adapter<ImageItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageItemAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ImageItemAdapter.ViewHolder, position: Int) {
        val image = imageList[position]
        holder.imageName.text = image.name
        val path = image.path
        // Loading is handed to ImageLoader along with the row's ImageView, so a recycled holder is
        // given the image for its current position on each bind.
        ImageLoader.loadImageToImageView(context, path, holder.icon)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The image row layout reuses the folder row's view ids for its name and icon.
         */
        val imageName = itemView.findViewById<TextView>(R.id.phoder_name)
        val icon = itemView.findViewById<ImageView>(R.id.phoder_icon)
    }
}
