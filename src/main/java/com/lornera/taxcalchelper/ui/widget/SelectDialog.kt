/*
 * Shows a single-choice AlertDialog with the current item checked. A tap dismisses the dialog
 * first and then passes the tapped index to onPick. Closing it without a tap calls nothing.
 */
package com.lornera.taxcalchelper.ui.widget

import android.app.AlertDialog
import android.content.Context

/** 单选列表弹窗：点中一项即关闭，并把下标交给 onPick。 */
object SelectDialog {
    fun show(
        context: Context,
        title: CharSequence,
        items: List<CharSequence>,
        selected: Int,
        onPick: (Int) -> Unit,
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items.toTypedArray(), selected) { dialog, which ->
                dialog.dismiss()
                onPick(which)
            }
            .show()
    }
}
