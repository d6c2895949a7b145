/*
 * Reads and writes PhoderDBItem rows in one SQLite table through SQLHelper. Add, delete, update,
 * view and list each open a database and run one operation inside a lock on this instance. They
 * turn any exception into a false, empty or partial result and close the database before
 * returning. Cursor rows are mapped back by column name, so the column order in createTable does
 * not matter. clearTable instead lets exceptions propagate and also resets the table's
 * AUTOINCREMENT counter.
 */
package com.fennolin.magicmarker.model.datamodel

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

/**
 * Class for data base action on the local phoder table
 */
class PhoderDao(context: Context): IPhoderDao {

    companion object {
        /**
         * Also used unquoted inside raw SQL in clearTable and revertSeq, so it must remain a
         * plain identifier.
         */
        val TABLE_SOURCE = "phoders_table"

        /**
         * Builds the CREATE TABLE statement. The uuid column has no uniqueness constraint, so the
         * same uuid can be inserted twice, and _id is the only key.
         */
        fun createTable() : String {
            return ("create table if not exists " + TABLE_SOURCE
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PhoderDBItem.ID + " TEXT, "
                    + PhoderDBItem.NAME + " TEXT, "
                    + PhoderDBItem.PARENT_ID + " TEXT, "
                    + PhoderDBItem.CREATED_DATE + " TEXT, "
                    + PhoderDBItem.IS_PHOTO + " INTEGER, "
                    +PhoderDBItem.IS_REVERSED + " INTEGER, "
                    + PhoderDBItem.MARKER + " INTEGER, "
                    + PhoderDBItem.URI + " TEXT"
                    + ")"
                    )
        }
    }

    private val helper = SQLHelper(context)

    /**
     * SQLiteDatabase.insert reports failure as -1, so the result is true only for a new row id,
     * and an exception leaves it false. The database is fetched before entering the lock, which
     * covers only the insert and the close.
     */
    override fun addCache(item: PhoderDBItem): Boolean {
        var b = false
        val db = helper.writableDatabase
        synchronized(this) {
            try {
                val id = db.insert(TABLE_SOURCE, null, item.toContentValues())
                b = id != -1L
            } catch (e: Exception) {
            } finally {
                db.close()
            }
        }
        return b
    }

    /**
     * True only when at least one row was removed; a clause that matches nothing returns false,
     * the same as an exception.
     */
    override fun deleteCache(whereClause: String, whereArgs: Array<String>): Boolean {
        var b = false
        val db = helper.writableDatabase
        synchronized(this) {
            try {
                val i = db.delete(TABLE_SOURCE, whereClause, whereArgs)
                b = i > 0
            } catch (e: Exception) {
            } finally {
                db.close()
            }
        }
        return b
    }

    override fun updateCache(
        values: ContentValues,
        whereClause: String,
        whereArgs: Array<String>
    ): Boolean {
        var b = false
        val db = helper.writableDatabase
        synchronized(this) {
            try {
                // update returns the count of changed rows, so zero matches and a thrown exception
                // both give false.
                val i = db.update(TABLE_SOURCE, values, whereClause, whereArgs)
                b = i > 0
            } catch (e: Exception) {
            } finally {
                db.close()
            }
        }
        return b
    }

    /**
     * Always returns an item and never null: with no match or on an exception, every field keeps
     * its default (null uuid and name, false flags, marker 0). With several matching rows, each
     * row overwrites the same item, so the last row's values win.
     */
    override fun viewCache(selection: String, selectionArgs: Array<String>): PhoderDBItem? {
        var cr: Cursor? = null
        val db = helper.readableDatabase
        val item = PhoderDBItem()
        synchronized(this) {
            try {
                // distinct is true, but all columns including _id are selected, so rows still
                // differ by _id.
                cr = db.query(true, TABLE_SOURCE, null, selection, selectionArgs, null, null, null, null)
                val count = cr!!.columnCount
                while (cr!!.moveToNext()) {
                    var i = 0
                    // Each column is matched by name, and the _id column matches no constant and
                    // is skipped.
                    while (i < count) {
                        val coln = cr!!.getColumnName(i)
                        if (coln == PhoderDBItem.NAME) {
                            item.name = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.ID) {
                            item.uuid = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.CREATED_DATE) {
                            item.createdDate = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.IS_PHOTO) {
                            item.isPhoto =
                                cr!!.getInt(cr!!.getColumnIndex(coln)) > 0
                        }
                        if (coln == PhoderDBItem.IS_REVERSED) {
                            item.isReversed =
                                cr!!.getInt(cr!!.getColumnIndex(coln)) > 0
                        }
                        if (coln == PhoderDBItem.PARENT_ID) {
                            item.parentId = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.URI) {
                            item.uri = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.MARKER) {
                            item.marker = cr!!.getInt(cr!!.getColumnIndex(coln))
                        }
                        i++
                    }
                }
            } catch (e: Exception) {
            } finally {
                cr?.close()
                db.close()
            }
        }
        return item
    }

    /**
     * Builds a fresh item per row. An exception partway through returns the rows gathered before
     * it rather than an empty list.
     */
    override fun listCache(selection: String, selectionArgs: Array<String>): List<PhoderDBItem> {
        val list = mutableListOf<PhoderDBItem>()
        var cr: Cursor? = null
        val db = helper.readableDatabase
        synchronized(this) {
            try {
                cr = db.query(false, TABLE_SOURCE, null, selection, selectionArgs, null, null, null, null)
                val count = cr!!.columnCount
                while (cr!!.moveToNext()) {
                    val item = PhoderDBItem()
                    var i = 0
                    while (i < count) {
                        val coln = cr!!.getColumnName(i)
                        if (coln == PhoderDBItem.NAME) {
                            item.name = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.ID) {
                            item.uuid = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.CREATED_DATE) {
                            item.createdDate = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.IS_PHOTO) {
                            item.isPhoto =
                                cr!!.getInt(cr!!.getColumnIndex(coln)) > 0
                        }
                        if (coln == PhoderDBItem.IS_REVERSED) {
                            item.isReversed =
                                cr!!.getInt(cr!!.getColumnIndex(coln)) > 0
                        }
                        if (coln == PhoderDBItem.PARENT_ID) {
                            item.parentId = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.URI) {
                            item.uri = cr!!.getString(cr!!.getColumnIndex(coln))
                        }
                        if (coln == PhoderDBItem.MARKER) {
                            item.marker = cr!!.getInt(cr!!.getColumnIndex(coln))
                        }
                        i++
                    }
                    // Rows lacking a uuid or name are dropped, so every listed item has both set.
                    if (item.uuid != null && item.name != null) {
                        list.add(item)
                    }

                }
            } catch (e: Exception) {
            } finally {
                cr?.close()
                db.close()
            }

        }
        return list

    }

    /**
     * Unlike the other methods, this takes no lock, catches nothing and does not close the
     * database; it deletes every row, then resets the id counter.
     */
    override fun clearTable() {
        val query = "DELETE FROM $TABLE_SOURCE;"
        val db = helper.writableDatabase
        db.execSQL(query)
        revertSeq()
    }

    /**
     * Setting seq to 0 makes the next AUTOINCREMENT insert get _id 1; for example, after rows 1 to
     * 5 are deleted, a new row gets 1 rather than 6.
     */
    private fun revertSeq() {
        val query = "update sqlite_sequence set seq=0 where name='$TABLE_SOURCE'"
        val database = helper.writableDatabase
        database.execSQL(query)
    }

}
