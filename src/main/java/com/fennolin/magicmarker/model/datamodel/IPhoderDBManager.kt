/*
 * Declares operations on MMPhoder items, which stand for both folders and photos: add, update,
 * remove, lookup by id or folder, a folder list, a name clash check and a parent lookup, with
 * folder ids as nullable UUIDs.
 */
package com.fennolin.magicmarker.model.datamodel

import com.fennolin.magicmarker.model.MMPhoder
import java.util.UUID

/**
 * Folder and photo storage, as PhoderManager provides it.
 */
public interface IPhoderDBManager {
    fun deleteAll()
    fun addPhoder(phoder: MMPhoder, folderId: UUID?): Boolean
    fun removePhoder(phoder: MMPhoder): Boolean
    fun updatePhoder(phoder: MMPhoder, folderId: UUID?): Boolean
    fun getPhoder(uuid: String?): MMPhoder?
    fun getPhoders(folderId: UUID?): ArrayList<MMPhoder>
    fun getFolderList(): List<MMPhoder>
    fun checkDumplicated(name: String, isPhoto: Boolean, folderId: UUID?): Boolean
    fun findParentName(folder: MMPhoder): MMPhoder?
}
