/*
 * Declares row-level table operations that take raw SQL where clauses with positional arguments;
 * in PhoderDao the Boolean results report whether any row was written or matched.
 */
package com.fennolin.magicmarker.model.datamodel

import android.content.ContentValues

/**
 * Inteface for handling data base action
 */
public interface IPhoderDao {
    fun addCache(item: PhoderDBItem): Boolean
    fun deleteCache(whereClause: String, whereArgs: Array<String>): Boolean
    fun updateCache(values: ContentValues, whereClause: String, whereArgs: Array<String>): Boolean
    fun viewCache(selection: String, selectionArgs: Array<String>): PhoderDBItem?
    fun listCache(selection: String, selectionArgs: Array<String>): List<PhoderDBItem>
    fun clearTable()
}
