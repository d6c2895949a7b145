package com.fennolin.magicmarker.model

import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.model.datamodel.PhoderDBItem

import java.util.UUID

data class MMPhoder(
    var name: String?,
    var uuid: UUID?,
    var isPhoto: Boolean = true,
    var createdDate: String = "",
    var uri: String? = "",
    var icon: String? = "",
    var isSelected: Boolean = false,
    var isReversed: Boolean = false,
    var markers:ArrayList<MarkerStyle> = ArrayList()
) {
    /**
     * Each call gets a fresh random UUID, so two instances made this way never share an identity.
     */
    constructor() : this(null, UUID.randomUUID())
    constructor(name:String) : this(name, UUID.randomUUID())

    /**
     * The first marker becomes the stored preferred brush, GREEN when there are none. The icon is
     * always written as null, and a null uuid is stored as the text "null".
     */
    fun toDBItem(): PhoderDBItem {
        var style = MarkerStyle.GREEN
        if(markers.isNotEmpty()){
            style = markers[0]
        }
        return PhoderDBItem(uuid = uuid.toString(),name = this.name,icon = null,createDate = createdDate, isPhoto = isPhoto, isReversed = isReversed,filePath = uri,preferredBrush = style.value)
    }
}
