/*
 * Holds one row of the phoder table as mutable fields and converts it to ContentValues for writes
 * and to an MMPhoder for callers. PhoderDao fills the fields back from a cursor by matching the
 * column name constants defined here, and booleans are stored as 1 or 0.
 */
package com.fennolin.magicmarker.model.datamodel

import android.content.ContentValues
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.model.MMPhoder
import java.io.Serializable
import java.util.UUID

class PhoderDBItem() : Serializable {
    companion object {
        private const val serialVersionUID = -6465237897027410019L

        /** Column names in DB */
        const val NAME = "name"
        const val ID = "uuid"
        const val PARENT_ID = "parent_id"
        const val CREATED_DATE = "created_date"
        const val IS_PHOTO  = "is_photo"

        /**
         * The stored column name is is_reserved; createTable and the cursor readers both use this
         * constant, so the table and the item stay matched.
         */
        const val IS_REVERSED  = "is_reserved"
        const val URI = "uri"
        const val MARKER = "marker"
    }

    var uuid: String? = null
    var name: String? = null
    var parentId: String? = null
    var createdDate: String? = null
    var isPhoto = false
    var isReversed = false
    var uri: String? = null
    var marker = 0

    constructor(uuid: String, name: String?, parent: String?,  creation: String, isPhoto: Boolean, isReversed: Boolean, uri: String?, marker: Int)
            : this() {
        this.uuid = uuid
        this.name = name
        this.parentId = parent
        this.createdDate = creation
        this.isPhoto = isPhoto
        this.isReversed = isReversed
        this.uri = uri
        this.marker = marker
    }

    /**
     * The uuid!! throws a NullPointerException when uuid is unset, as on an item that viewCache
     * returns empty.
     */
    override fun toString(): String {
        return "Phoder Item [id=" + uuid!! +
                ", name=" + name +
                "]"
    }

    fun toContentValues(): ContentValues {
        val vals = ContentValues()
        vals.put(NAME, name)
        vals.put(ID, uuid)
        vals.put(PARENT_ID, parentId)
        vals.put(CREATED_DATE, createdDate)
        vals.put(IS_PHOTO, isPhoto.toInt())
        vals.put(IS_REVERSED, isReversed.toInt())
        vals.put(URI, uri)
        vals.put(MARKER, marker)

        return vals
    }

    /**
     * A null or malformed uuid makes UUID.fromString throw. A null createdDate becomes an empty
     * string, parentId is not carried over, and the single marker int becomes a one-element list.
     */
    fun toMMPhoder() : MMPhoder {

        val array = arrayListOf(MarkerStyle.fromValue(marker))

        return MMPhoder(name, UUID.fromString(uuid), isPhoto, createdDate ?: "", uri, null, false, isReversed, array)

    }

    fun Boolean.toInt() = if (this) 1 else 0
}
