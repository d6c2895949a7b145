/*
 * Keeps user preferences in a private SharedPreferences file and exposes each one as a typed
 * property or a generic int accessor. Getters fall back to a default when the key is absent.
 * Setters open an editor, put the value and call apply, which updates memory at once and writes to
 * disk in the background. Brush and generic ints are stored as numbers, while sort method and mask
 * color are stored by enum constant name.
 */
package com.fennolin.magicmarker.model

import android.content.Context
import android.content.SharedPreferences

import com.fennolin.imageprocessingview.detector.MarkerStyle

class Settings(context:Context) {

    companion object {
        const val SETTING_FILE = "Setting_file"
        const val SORTING_KEY = "Sorting_Method"
        const val BRUSH_KEY = "Brush_Selection"
        const val MASK_COLOR_KEY = "Mask_Color"
        const val ENABLE_DOUBLE_CLICK = "Enable_Double_Click_Zoom"
        const val ACCUMULATED_TIME = "Accumulated_Time"
    }

    private var sharedPreferences: SharedPreferences? = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE)

    /**
     * Returns 0 both for an absent key and for a stored 0, so callers cannot tell an unset key
     * from a zero.
     */
    fun getInt(key:String): Int {
        return sharedPreferences?.getInt(key, 0) ?: 0
    }

    fun setInt(key:String, value:Int){
        val editor = sharedPreferences?.edit()
        editor?.putInt(key, value)
        editor?.apply()
    }
    enum class SortMethod(val value: Int) {
        SORT_BY_NAME(0),
        SORT_BY_TIME(1)
    }

    var defaultBrush: MarkerStyle
        get() {
            // The brush is stored as its numeric value, so a missing key reads as
            // MarkerStyle.fromValue(0).
            return MarkerStyle.fromValue(sharedPreferences?.getInt(BRUSH_KEY, 0) ?: 0)
        }
        set(newValue) {
            val editor = sharedPreferences?.edit()
            editor?.putInt(BRUSH_KEY, newValue.value)
            editor?.apply()
        }

    var sorting: SortMethod
        get() {
            // Stored by constant name, for example "SORT_BY_TIME" rather than 1, and read back
            // with valueOf, which throws if the stored text matches no constant name.
            return SortMethod.valueOf(sharedPreferences?.getString(SORTING_KEY, SortMethod.SORT_BY_NAME.toString())!!)
        }
        set(newValue) {
            val editor = sharedPreferences?.edit()
            editor?.putString(SORTING_KEY, newValue.toString())
            editor?.apply()
        }

    enum class MaskColor(val value: Int) {
        GRAY(0),
        WHITE(1),
        BLACK(2),
        BLUE(3)
    }

    var maskColor:MaskColor
        get() {
            // Same name-based storage as sorting, so renaming a MaskColor constant makes
            // previously saved values unreadable.
            return MaskColor.valueOf(sharedPreferences?.getString(MASK_COLOR_KEY, MaskColor.GRAY.toString())!!)
        }
        set(newValue) {
            val editor = sharedPreferences?.edit()
            editor?.putString(MASK_COLOR_KEY, newValue.toString())
            editor?.apply()
        }

    var is2ClickZoomEnable:Boolean
        get() {
            return sharedPreferences?.getBoolean(ENABLE_DOUBLE_CLICK, false) ?: false
        }
        set(newValue) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean(ENABLE_DOUBLE_CLICK, newValue)
            editor?.apply()
        }

    var accumulatedTime: Long
        get() {
            // Reads 0 until something is first stored under this key.
            return sharedPreferences?.getLong(ACCUMULATED_TIME, 0) ?: 0
        }
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putLong(ACCUMULATED_TIME, value)
            editor?.apply()
        }
}
