/*
 * Holds shared string keys and a single root folder, an MMPhoder named "Root" with a fixed UUID.
 * PhoderManager.findParentName returns this root folder when a parent row is missing.
 */
package com.fennolin.magicmarker.utils

import com.fennolin.magicmarker.model.MMPhoder
import java.util.UUID

class MMConst {
    companion object {
        // const for unique id, key, tag, code....
        const val PHODER_ID = "PHODER_UUID"
        const val PARENT_ID = "PARENT_UUID"
        const val DEFAULT_BRUSH = "BRUSH_STYLE"

        //const for Root MMPhoder
        private val RootUUID: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
        /**
         * Built once and shared, so each getRootFolder call returns the same object.
         */
        private val RootFolder: MMPhoder = MMPhoder("Root", RootUUID, false)

        fun getRootUUID(): UUID {
            return RootUUID
        }

        fun getRootFolder(): MMPhoder {
            return RootFolder
        }

    }
}
