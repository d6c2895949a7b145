/*
 * Shows the contents of one folder, identified by the PARENT_UUID extra, with an up arrow that
 * acts as back.
 */
package com.fennolin.magicmarker.activity.phoder

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View

import com.fennolin.magicmarker.R

class FolderContentActivity : PhoderBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_base)
        // Throws if the intent has no extras or PARENT_UUID is not a String. It is set before
        // initViews and openHomeFragment so both see the folder id.
        parentUUID = intent.extras!!.get("PARENT_UUID") as String
        initViews()
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener {
            onBackPressed() })
        openHomeFragment();
    }
}
