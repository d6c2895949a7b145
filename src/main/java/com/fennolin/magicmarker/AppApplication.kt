/*
 * Keeps the running Application instance in a companion property, set in onCreate, so other code
 * can reach it through app. It also hands out one shared SQLHelper, created on first access by a
 * synchronized getter and closed in onTerminate.
 */
package com.fennolin.magicmarker

import android.app.Application

import com.fennolin.magicmarker.model.datamodel.SQLHelper

class AppApplication : Application() {


    var sqlHelper: SQLHelper? = null

    override fun onCreate() {
        super.onCreate()
        mAppApplication = this

    }

    // Lazily creates the database helper once and reuses it afterwards
    @get:Synchronized
    val sQLHelper: SQLHelper
        get() {
            if (sqlHelper == null) {
                sqlHelper = SQLHelper(this)
            }
            return sqlHelper!!
        }


    override fun onTerminate() {
        if (null != sqlHelper) {
            sqlHelper!!.close()
        }

        super.onTerminate()

    }

    companion object {

        /**
         * Assigned only in onCreate; because it is lateinit, reading app before then throws.
         */
        lateinit var mAppApplication: com.fennolin.magicmarker.AppApplication

        val app: com.fennolin.magicmarker.AppApplication
            get() = mAppApplication
    }


}
