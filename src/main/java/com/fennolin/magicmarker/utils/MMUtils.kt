/*
 * Groups small helpers for date text and file names. renameDuplicatedFolder asks PhoderManager
 * whether a folder name already exists under a parent and appends a counter until it finds a free
 * name. renameAll rewrites picked image names to a shared base name, using seperateFileExtension
 * to keep each original extension.
 */
package com.fennolin.magicmarker.utils

import com.esafirm.imagepicker.model.Image
import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class MMUtils {
    class DateTime {
        companion object {
            fun current(): String {
                // Formats the current time with the default locale's date-time style.
                val dateFormat: DateFormat = SimpleDateFormat.getDateTimeInstance()
                return dateFormat.format(Date().time)
            }
        }
    }

    class File {
        companion object {

            fun renameDuplicatedFolder(name: String, parent: String): String {
                val manage = PhoderManager.getManage(AppApplication.app.sQLHelper)
                // parent must be a UUID string, because UUID.fromString throws
                // IllegalArgumentException otherwise.
                val isDup = manage.checkDumplicated(name, false, UUID.fromString(parent))
                if (isDup) {
                    val maxNumber = 100
                    var counter = 0
                    // Tries name-1 through name-100 and returns the first free one. If "Trip" and
                    // "Trip-1" are taken, the result is "Trip-2". If all 100 are taken, the
                    // original name is returned.
                    while (counter < maxNumber) {
                        counter++
                        val revisedName = name + "-" + counter
                        val isDup2 = manage.checkDumplicated(
                            revisedName, false, UUID.fromString(parent)
                        )
                        if (!isDup2) return revisedName
                    }
                }
                return name
            }

            fun seperateFileExtension(file: String): Pair<String, String> {
                var ext = ""
                var name = file
                val extIndex: Int = file.lastIndexOf(".")
                // Splits at the last dot, so "a.b.jpg" gives ("a.b", "jpg"). A name with no dot,
                // or with a dot only at index 0 such as ".nomedia", stays whole with an empty
                // extension.
                if (extIndex > 0) {
                    name = file.substring(0, extIndex)
                    ext = file.substring(extIndex + 1, file.length)
                }
                return Pair(name, ext)
            }

            fun renameAll(files: List<Image>?, fileName: String?) {
                if (fileName != null && fileName.isNotEmpty()) {
                    // size holds the last index, so a null or empty list gives -1 and the loop is
                    // skipped.
                    val size: Int = (files?.size ?: 0) - 1
                    if (0 <= size) {
                        for (i in 0..size) {
                            val file = files!![i].name
                            val ext: String = seperateFileExtension(file).second
                            // With fileName "cat", a second file "x.png" becomes "cat-1.png", and
                            // a file without an extension ends with a trailing dot, as in
                            // "cat-1.".
                            files[i].name = "$fileName-$i.$ext"
                        }
                    }
                }
            }
        }
    }
}
