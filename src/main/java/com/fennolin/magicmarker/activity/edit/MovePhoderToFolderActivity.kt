/*
 * Moves the items whose UUIDs arrive in the PHODER_LIST extra into another folder. It passes that
 * list to a Move2FolderFragment shown in the add-to-folder layout. When Done is pressed it calls
 * the fragment's onDone, then finishes with RESULT_OK.
 */
package com.fennolin.magicmarker.activity.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.fragment.edit.Move2FolderFragment

class MovePhoderToFolderActivity : AppCompatActivity() {
    companion object {
        const val PHODER_LIST = "PHODERS_TO_MOVE"
        const val MOVE_REQUEST_CODE = 214
    }
    private var phoders_uuid : ArrayList<String>? = null
    private var fragment: Move2FolderFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add2folder)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_back)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed() })

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Null when the extra is absent, and the null is passed on to the fragment unchanged.
        phoders_uuid = intent.getStringArrayListExtra(PHODER_LIST)

        fragment = Move2FolderFragment.newInstance()

        val args = Bundle()
        args.putStringArrayList(PHODER_LIST, phoders_uuid)

        fragment?.arguments = args
        // fragment was assigned just above, so the non-null assertion cannot fail here.
        openFragment(fragment!!)
    }

    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, fragment)
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_add2folder_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.nav_done -> {
                // onDone runs before finish so the fragment completes its work while still
                // attached.
                fragment?.onDone()
                val data = Intent()
                // The result reuses the PHODER_LIST key but carries the string "true" rather than
                // a list, so callers must read it with getStringExtra.
                data.putExtra(PHODER_LIST, "true")
                setResult(Activity.RESULT_OK, data)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
