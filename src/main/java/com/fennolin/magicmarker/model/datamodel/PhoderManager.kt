/*
 * Stores and queries folders and photos (MMPhoder) in one table through PhoderDao. Each call
 * converts an MMPhoder to a database item with toDBItem and converts rows back with toMMPhoder. A
 * row points to its containing folder through parent_id, which holds the folder UUID as a string,
 * and is_photo holds 1 or 0 from toInt. Instances come from getManage, and the constructor builds
 * the DAO from the helper's context.
 */
package com.fennolin.magicmarker.model.datamodel

import android.database.SQLException
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.utils.MMConst
import java.util.UUID

class PhoderManager @Throws(SQLException::class) private constructor(dbHelper: SQLHelper) : IPhoderDBManager {

    /**
     * Set once in init. Every method reaches it through a safe call, so if it were null the
     * methods would return false, null or an empty list.
     */
    private var phoderDao: PhoderDao? = null

    init {
        if (this.phoderDao == null) this.phoderDao = PhoderDao(dbHelper.context)
    }

    // Method deleteAll clears all data from phoder table.
    override fun deleteAll() {
        this.phoderDao?.clearTable()
    }

    // Method addPhoder adds new folder/photo to folder
    override fun addPhoder(phoder: MMPhoder, folderId: UUID?): Boolean {
        val item = phoder.toDBItem()
        // A null folderId leaves parentId null, so the row is stored with no parent.
        item.parentId = folderId?.toString()
        return this.phoderDao?.addCache(item) ?: false
    }

    // Method removePhoder removes folder/photo from folder
    override fun removePhoder(phoder: MMPhoder): Boolean {
        val item = phoder.toDBItem()
        // Deletes by uuid alone, and the uuid must be non-null because the non-null assertion
        // throws otherwise.
        return this.phoderDao?.deleteCache("uuid=?", arrayOf(item.uuid!!)) ?: false
    }

    // Method updatePhoder updates folder/photo
    override fun updatePhoder(phoder: MMPhoder, folderId: UUID?): Boolean {
        val item = phoder.toDBItem()
        if (folderId != null) {
            item.parentId = folderId.toString()
        }
        val cv = item.toContentValues()
        // With no folder given, parent_id is dropped from the update values, so the row keeps its
        // current parent instead of having it cleared.
        if (folderId == null) {
            cv.remove("parent_id")
        }
        return this.phoderDao?.updateCache(
            cv,
            "uuid=?",
            arrayOf(item.uuid!!)
        ) ?: false
    }

    // Method getPhoder reterieves a folder/photo
    override fun getPhoder(uuid: String?): MMPhoder? {
        val item = this.phoderDao?.viewCache(
            "uuid=?",
            arrayOf(uuid!!)
        )
        // A viewCache result with a null uuid counts as not found.
        return if (item?.uuid == null) {
            null
        } else {
            item.toMMPhoder()
        }
    }

    // Method getPhoders reterieves a list of folder/photo of a folder
    override fun getPhoders(folderId: UUID?): ArrayList<MMPhoder> {
        // Returns only direct children of the folder, and folderId must be non-null.
        val itemList = this.phoderDao?.listCache(
            "parent_id=?",
            arrayOf(folderId!!.toString())
        ) ?: emptyList()
        val list = ArrayList<MMPhoder>()
        for (item in itemList) {
            val phoder = item.toMMPhoder()
            list.add(phoder)
        }
        return list
    }

    // Method getFolderList retrieves list of all folder
    override fun getFolderList(): List<MMPhoder> {
        val folderItemList = this.phoderDao?.listCache(
            "is_photo=?",
            arrayOf(toInt(false).toString())
        ) ?: emptyList()
        val list = ArrayList<MMPhoder>()
        for (item in folderItemList) {
            val phoder = item.toMMPhoder()
            list.add(phoder)
        }
        return list
    }

    // Method checkDumplicated checks duplication of folder/photo
    override fun checkDumplicated(name: String, isPhoto: Boolean, folderId: UUID?): Boolean {
        // With no folder, the name is matched across the whole table. With a folder, only its
        // direct children are checked, so a folder "Trip" inside A does not count as a duplicate
        // when checking B.
        return if (folderId == null) {
            val item = this.phoderDao?.viewCache(
                "name =? AND is_photo =?",
                arrayOf(name, toInt(isPhoto).toString())
            )
            (item?.uuid != null)
        } else {
            val item = this.phoderDao?.viewCache(
                "name =? AND " +
                        "is_photo =? AND " +
                        "parent_id =?",
                arrayOf(name, toInt(isPhoto).toString(), folderId.toString())
            )
            (item?.uuid != null)
        }
    }

    // Method findParentName finds parent of given folder/photo
    override fun findParentName(folder: MMPhoder): MMPhoder? {
        val item = this.phoderDao?.viewCache(
            "uuid=?",
            arrayOf(folder.uuid.toString())
        )
        if (item?.uuid == null) return null

        // If no row matches the stored parent id, the shared root folder from MMConst is returned
        // as the parent.
        val parent = this.phoderDao?.viewCache(
            "uuid=?",
            arrayOf(item.parentId.toString())
        )
        return if (parent?.uuid == null) MMConst.getRootFolder()
        else parent.toMMPhoder()
    }

    /**
     * Encodes the is_photo column: true gives 1 and false gives 0.
     */
    fun toInt(flag: Boolean): Int {
        return (if (flag) 1 else 0)
    }

    companion object {

        private var phoderManager: PhoderManager? = null

        @Throws(SQLException::class)
        fun getManage(dbHelper: SQLHelper): PhoderManager {
            // The created manager is never stored in phoderManager, so each call builds a new
            // instance and a new PhoderDao.
            return if (phoderManager == null) PhoderManager(dbHelper) else phoderManager!!
        }
    }
}
