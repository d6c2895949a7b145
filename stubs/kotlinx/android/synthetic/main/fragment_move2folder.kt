/*
 * Stand-in for the views that the kotlin-android-extensions compiler plugin would generate for
 * fragment_move2folder (the plugin cannot load in this build): a findViewById of its id.
 */
package kotlinx.android.synthetic.main.fragment_move2folder.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.fennolin.magicmarker.R

val View.rv_folder_list: RecyclerView get() = findViewById(R.id.rv_folder_list)
