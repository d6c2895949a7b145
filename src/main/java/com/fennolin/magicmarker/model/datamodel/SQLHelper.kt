/*
 * Opens the app's SQLite database file and creates the phoder table from PhoderDao's schema when
 * the file is first made. It keeps the context so that PhoderManager can build its DAO.
 */
package com.fennolin.magicmarker.model.datamodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SQLHelper(val context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(PhoderDao.createTable())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade reruns the create statement without dropping or migrating anything.
        onCreate(db)
    }

    companion object {

        private var DB_NAME = "database.db"
        private var VERSION: Int = 1
    }
}
