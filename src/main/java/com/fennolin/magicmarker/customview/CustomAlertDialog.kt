/*
 * Wraps an AlertDialog created from the given context and styles its buttons; subclasses add
 * content through alertDialog.
 */
package com.fennolin.magicmarker.customview

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat

import com.fennolin.magicmarker.R

open class CustomAlertDialog(context: Context) {
    var alertDialog: AlertDialog = AlertDialog.Builder(context).create()
            init{

                // Colors are set on show because the dialog's buttons exist only once it is shown;
                // cancel gets gray and confirm gets the accent color.
                alertDialog.setOnShowListener {
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorLightGray))
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                }

            }
}
