/*
 * Part of the small replacement for the image picker library, which is not served here (see
 * ImagePicker): how the picker returns; only NONE is used.
 */
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE
}
