/*
 * Stand-in for the views that the kotlin-android-extensions compiler plugin would generate for
 * fragment_rename_all (the plugin cannot load in this build): each is a findViewById of its id.
 */
package kotlinx.android.synthetic.main.fragment_rename_all.view

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.fennolin.magicmarker.R

val View.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)
val View.et_file_name: EditText get() = findViewById(R.id.et_file_name)
val View.rv_image_list: RecyclerView get() = findViewById(R.id.rv_image_list)
