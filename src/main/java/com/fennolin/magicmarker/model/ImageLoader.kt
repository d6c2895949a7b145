/*
 * Seeds storage with a bundled sample folder and loads images into ImageViews with Glide.
 * loadSampleFolder calls deleteAll on the shared PhoderManager, re-adds the root folder and adds a
 * "Sample" folder under it. It then adds eight image entries under that folder, each with a path
 * under SAMPLE_FOLDER and a single MarkerStyle. loadImageToImageView uses the same prefix to tell
 * these bundled paths from ordinary ones and loads them from the app's assets instead.
 */
package com.fennolin.magicmarker.model

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import com.fennolin.magicmarker.utils.MMUtils

import java.util.ArrayList
import java.util.UUID

/**
 * The class has no instance state, and all members live in the companion object.
 */
class ImageLoader {

    companion object {
        /**
         * This prefix is used both to build the sample paths and to detect them when loading, so
         * changing it affects both.
         */
        val SAMPLE_FOLDER = "sample/"
        /**
         * This is obtained when the companion is first initialized, so AppApplication.app must
         * already be set by then.
         */
        val manager = PhoderManager.getManage(AppApplication.app.sQLHelper)

        fun loadSampleFolder(context: Context){
            // This runs before anything is re-added, so the root and the sample entries are
            // recreated on whatever deleteAll leaves.
            manager.deleteAll()
            // The root is added with a null parent, and the Sample folder below is attached to
            // MMConst.getRootUUID().
            manager.addPhoder(MMConst.getRootFolder(), null)
            // The uuid is kept so that each image entry below can name this folder as its parent.
            val phoderUUID = UUID.randomUUID()
            // The third argument is false for this folder and true for each image entry below.
            val phoder = MMPhoder("Sample", phoderUUID, false, MMUtils.DateTime.current())
            manager.addPhoder(phoder, MMConst.getRootUUID())

            val underlinePath = SAMPLE_FOLDER + "sample_underline.png"
            val underlineMarkers = ArrayList<MarkerStyle>()
            underlineMarkers.add(MarkerStyle.UNDERLINE)
            // Each entry gets a one-element markers list and its own MMUtils.DateTime.current()
            // call, so timestamps are taken one add at a time.
            manager.addPhoder(MMPhoder("sample_underline.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                underlinePath, markers = underlineMarkers), phoderUUID)

            val brushesPath = SAMPLE_FOLDER + "brushes.png"
            val brushesMarkers = ArrayList<MarkerStyle>()
            brushesMarkers.add(MarkerStyle.YELLOW)
            manager.addPhoder(MMPhoder("brushes.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                brushesPath, markers = brushesMarkers), phoderUUID)

            val textBook0Path = SAMPLE_FOLDER + "text_book_0.png"
            val textBook0Markers = ArrayList<MarkerStyle>()
            textBook0Markers.add(MarkerStyle.GREEN)
            manager.addPhoder(MMPhoder("text_book_0.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                textBook0Path, markers = textBook0Markers), phoderUUID)

            val textBook1Path = SAMPLE_FOLDER + "text_book_1.png"
            val textBook1Markers = ArrayList<MarkerStyle>()
            textBook1Markers.add(MarkerStyle.RED)
            manager.addPhoder(MMPhoder("text_book_1.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                textBook1Path, markers = textBook1Markers), phoderUUID)

            val greWordlistPath = SAMPLE_FOLDER + "gre_wordlist.png"
            val greWordlistMarkers = ArrayList<MarkerStyle>()
            greWordlistMarkers.add(MarkerStyle.GREEN)
            manager.addPhoder(MMPhoder("gre_wordlist.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                greWordlistPath, markers = greWordlistMarkers), phoderUUID)

            val voaWordlistPath = SAMPLE_FOLDER + "voa_wordlist.png"
            val voaWordlistMarkers = ArrayList<MarkerStyle>()
            voaWordlistMarkers.add(MarkerStyle.GREEN)
            manager.addPhoder(MMPhoder("voa_wordlist.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                voaWordlistPath, markers = voaWordlistMarkers), phoderUUID)

            val wordlist0Path = SAMPLE_FOLDER + "wordlist_0.png"
            val wordlist0Markers = ArrayList<MarkerStyle>()
            wordlist0Markers.add(MarkerStyle.BLUE)
            manager.addPhoder(MMPhoder("wordlist_0.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                wordlist0Path, markers = wordlist0Markers), phoderUUID)

            val wordlist1Path = SAMPLE_FOLDER + "wordlist_1.png"
            val wordlist1Markers = ArrayList<MarkerStyle>()
            wordlist1Markers.add(MarkerStyle.RED)
            // This is the last of the eight image entries; all of them share phoderUUID as their
            // parent.
            manager.addPhoder(MMPhoder("wordlist_1.png", UUID.randomUUID(), true, MMUtils.DateTime.current(),
                wordlist1Path, markers = wordlist1Markers), phoderUUID)
        }

        fun loadImageToImageView(context: Context?, path: String?, imageView: ImageView){
            // A null context returns at once and leaves imageView unchanged.
            context ?: return
            // Bundled sample images live in the app's assets
            if (path?.startsWith(SAMPLE_FOLDER, true) == true) {
                Glide.with(context)
                    .asBitmap()
                    .load(Uri.parse("file:///android_asset/" + path))
                    .into(imageView)
            } else {
                // Non-sample paths go to Glide unchanged, and a null path also lands here because
                // the check above is then not true.
                Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .into(imageView)
            }
        }
    }

}
