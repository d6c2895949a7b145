package com.fennolin.magicmarker.model.datamodel

/**
 * Marker interface with no members; nothing in these files implements or refers to it.
 */
public interface IPhoderDBManager {
}
