/*
 * Hosts one of three folder screens, picked by the FRAGMENT_INDEX extra: add a single image, add
 * several images, or rename all images. onCreate reads the parent id and image list from the
 * launching intent, copies them into the fragment arguments and shows the fragment in
 * layout_container. The activity keeps the chosen fragment in a field. The Done menu item, the
 * toolbar back arrow and incoming rename results all act on that fragment. The activity then
 * returns RESULT_OK with either the parent id or the image list.
 */
package com.fennolin.magicmarker.activity.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.fragment.create.Add2FolderFragment
import com.fennolin.magicmarker.fragment.create.RenameAllFragment

class AddPhoderToFolderActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        const val FRAGMENT_INDEX = "FRAGMENT_INDEX"
        const val EXTRA_IMAGES = "EXTRA_IMAGES"
        const val ADD_SINGLE_IMAGE = 0
        const val ADD_MULTI_IMAGE = 1
        const val RENAME_ALL = 2
        const val RENAME_REQUEST_CODE = 213
    }

    private var parentUUID: String? = null
    private var fragment: Fragment? = null
    private var fragmentIndex: Int = ADD_SINGLE_IMAGE
    private var images: ArrayList<Image>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add2folder)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_back)
        setSupportActionBar(toolbar)
        // In rename mode the back arrow is the only way out, since that mode has no Done menu. It
        // returns the activity's images list as the result instead of cancelling.
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            if (fragment is RenameAllFragment) {
                val data = Intent()
                data.putParcelableArrayListExtra(EXTRA_IMAGES, images)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            else
                onBackPressed()
        })

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val bundle = intent.extras
        // getInt gives 0 for a missing key, which equals ADD_SINGLE_IMAGE, so the Elvis fallback
        // only matters when there are no extras at all.
        fragmentIndex = bundle?.getInt(FRAGMENT_INDEX) ?: ADD_SINGLE_IMAGE
        parentUUID = bundle?.getString(EXTRA_PARENT_ID)
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGES)

        // The single-image fragment and its arguments are the default. The when below only
        // replaces the fragment, and for multi mode overwrites FRAGMENT_INDEX. Any other index,
        // such as 5, stays single-image.
        fragment = Add2FolderFragment.newInstance()
        val args = Bundle()
        args.putInt(FRAGMENT_INDEX, ADD_SINGLE_IMAGE)
        args.putParcelableArrayList(EXTRA_IMAGES, images)
        args.putString(EXTRA_PARENT_ID, parentUUID)

        when (fragmentIndex) {
            ADD_MULTI_IMAGE -> {
                fragment = Add2FolderFragment.newInstance()
                args.putInt(FRAGMENT_INDEX, ADD_MULTI_IMAGE)
            }
            RENAME_ALL -> {
                fragment = RenameAllFragment.newInstance()
            }
        }

        fragment?.arguments = args
        openFragment(fragment!!)
    }

    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, fragment)
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Without this menu, nav_done cannot reach onOptionsItemSelected while RenameAllFragment
        // is showing.
        if (fragmentIndex != RENAME_ALL)
            menuInflater.inflate(R.menu.activity_add2folder_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.nav_done -> {
                // The safe cast yields null for any other fragment type, so onDone is skipped but
                // the parent id result is still returned.
                val fragment = fragment as? Add2FolderFragment
                fragment?.onDone()
                val data = Intent()
                data.putExtra(EXTRA_PARENT_ID, parentUUID)
                setResult(Activity.RESULT_OK, data)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RENAME_REQUEST_CODE) { //result for rename
            if (resultCode == Activity.RESULT_OK) {
                // The returned images only reach an add fragment. A missing data intent passes
                // null to updateImages, and a non-OK result is ignored.
                val fragment = fragment as? Add2FolderFragment
                fragment?.updateImages(data?.getParcelableArrayListExtra(EXTRA_IMAGES))
            }
        }
    }
}
