/*
 * Builds a text-input dialog on top of CustomAlertDialog: a single EditText prefilled with the
 * placeholder, with the soft keyboard raised while the dialog is constructed. Each edit recolors
 * the confirm button to show whether the text has any non-blank character, then reports the text
 * through afterTextChangedCallback. Cancel hides the keyboard, dismisses, and only then calls
 * onCancelled; callers set the two callbacks as needed, and either may stay null.
 */
package com.fennolin.magicmarker.customview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.fennolin.magicmarker.R

class EditAlertDialog(context: Activity, title: String?, placeholder: String?) : CustomAlertDialog(context) {

    var editText: EditText = EditText(context)
    var onCancelled: (() -> Unit)? = null
    var afterTextChangedCallback: ((String) -> Unit)? = null
    init {
        alertDialog.setTitle(title)

        //build custom view for edittext
        editText.setText(placeholder)
        // Selecting everything on focus lets the first keystroke replace the placeholder instead
        // of appending to it.
        editText.setSelectAllOnFocus(true)
        // The four numbers are the left, top, right and bottom spacing around the field.
        alertDialog.setView(editText, 32, 10, 32, 4)
        editText.isFocusableInTouchMode = true
        editText.requestFocus()

        //show keyboard automatically
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the keyboard now, before the dialog appears, which is why cancel hides
        // it explicitly through hideKeyboardFrom.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // The watcher is added after setText, so the placeholder itself does not fire the
        // callback; only later edits do.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Text with at least one non-whitespace character gets the accent color, and blank
                // or empty text gets gray, the same pair the base class applies on show.
                if (s.isNotEmpty() && s.isNotBlank()) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorLightGray))
                }
                afterTextChangedCallback?.invoke(s.toString())
            }
        })

        //cancel action, hide android keyboard
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
            hideKeyboardFrom(context,editText)
            alertDialog.dismiss()
            onCancelled?.invoke()
        })
    }

    companion object {
        /**
         * Clears focus first, then hides the keyboard using the view's window token.
         */
        fun hideKeyboardFrom(context: Context, view: View) {
            view.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
