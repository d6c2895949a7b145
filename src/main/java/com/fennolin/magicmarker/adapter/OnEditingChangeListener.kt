/*
 * Callback that receives the editing flag and the number of selected entries.
 */
package com.fennolin.magicmarker.adapter

interface OnEditingChangeListener
{
    fun onEditingChange(isEditMode : Boolean , selectedNum : Int)
}
