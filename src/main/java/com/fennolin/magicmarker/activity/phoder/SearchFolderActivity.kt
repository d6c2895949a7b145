/*
 * Opens the home fragment for any intent that is not a search action. Search intents do nothing
 * here.
 */
package com.fennolin.magicmarker.activity.phoder

import android.content.Intent
import android.os.Bundle

import com.fennolin.magicmarker.R

class SearchFolderActivity : PhoderBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_base)
        initViews()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent) {
        if (android.content.Intent.ACTION_SEARCH != intent.action) {
            openHomeFragment()
        }
    }
}
