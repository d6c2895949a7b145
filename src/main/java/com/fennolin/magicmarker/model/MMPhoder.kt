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
     * The first marker becomes the stored marker, GREEN when there are none. The parent is left
     * for the caller to set, and a null uuid is stored as the text "null".
     */
    fun toDBItem(): PhoderDBItem {
        var style = MarkerStyle.GREEN
        if(markers.isNotEmpty()){
            style = markers[0]
        }
        return PhoderDBItem(uuid = uuid.toString(),name = this.name,parent = null,creation = createdDate, isPhoto = isPhoto, isReversed = isReversed,uri = uri,marker = style.value)
    }
}
