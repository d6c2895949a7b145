/*
 * Runs the home screen with a navigation drawer. On creation it sets the root folder as the
 * current parent, starts ads and wires the drawer toggle. It then loads the sample folder on first
 * launch, opens the home fragment and asks for camera and storage permissions. Drawer items either
 * call capture, gallery and fragment helpers inherited from PhoderBaseActivity, or launch chooser
 * intents for feedback email and sharing; the drawer is closed after every choice. Back presses
 * close an open drawer first, then need a second press within two seconds to finish.
 */
package com.fennolin.magicmarker.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.Toast

import com.google.android.gms.ads.MobileAds
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.activity.phoder.PhoderBaseActivity
import com.fennolin.magicmarker.fragment.SettingsFragment
import com.fennolin.magicmarker.model.ImageLoader
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.utils.MMConst

class HomeActivity : PhoderBaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0
    private val TAG = "Permission"
    private val RECORD_REQUEST_CODE = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // parentUUID is inherited and set to the root UUID before any of the view, drawer or
        // fragment setup below runs.
        parentUUID = MMConst.getRootUUID().toString()


        initViews()
        MobileAds.initialize(this, getString(R.string.admob_app_id))


        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        val settings = Settings(this)
        // The sample folder is loaded only while the stored flag reads 0; writing 1 right after
        // keeps later launches from loading it again.
        if (settings.getInt("First_Launch_Flag") == 0) {
            ImageLoader.loadSampleFolder(this)
            settings.setInt("First_Launch_Flag", 1)
        }

        openHomeFragment()

        setupPermissions()

    }

    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            // Example: a press at 10000 ms shows the toast and stores 10000. A second press at
            // 11500 ms is only 1500 ms later, not over 2000, so the activity finishes. A press at
            // 12500 ms would show the toast again and restart the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, R.string.toast_press_exit, Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
        }
    }


    /**
     * Returning true marks the chosen item as selected; ids not listed in the when fall through
     * and only close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_camera -> {
                captureImage()
            }
            R.id.nav_gallery -> {
                pickFromGallery()
            }
            R.id.nav_home -> {
                openHomeFragment()
                val title = getString(R.string.app_name)
                showActionBarMenu(title)
            }
            R.id.nav_send -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        resources
                                .getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.your_feedback))
                intent.type = "message/rfc822"
                startActivity(Intent.createChooser(intent,
                        getString(R.string.email_client)))
            }
            R.id.nav_setting -> {
                // The settings fragment is created once and reused on later selections.
                if (null == settingsFragment) {
                    settingsFragment = SettingsFragment.newInstance()
                }
                openFragment(settingsFragment!!)
                val title = getString(R.string.item_setting)
                hideActionBarMenu(title)
            }
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.msg_share_app) + resources.getString(R.string.app_name)
                                + "\n" + "https://play.google.com/store/apps/details?id=com.fennolin.magicmarker")
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent,
                        getString(R.string.share_by)))
            }

        }

        // Runs for every item, including those that start another activity through a chooser.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    fun setupPermissions() {

        // All three permissions must already be granted. If even one is missing, the whole list is
        // requested again, not only the missing ones.
        val perList = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val hasPermissions = checkPermissions(perList)

        if (!hasPermissions) {
            // Permission yet to be granted by user
            makeRequest(perList)
        }
    }

    /**
     * Stops at the first permission that is not granted and returns false. An empty array returns
     * true.
     */
    fun checkPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            val permissionState = ActivityCompat.checkSelfPermission(this, permission)

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * The request is tagged with RECORD_REQUEST_CODE, 101, so its result can be told apart from
     * other permission requests.
     */
    private fun makeRequest(perStrings: Array<String>) {
        ActivityCompat.requestPermissions(this, perStrings, RECORD_REQUEST_CODE)
    }
}
