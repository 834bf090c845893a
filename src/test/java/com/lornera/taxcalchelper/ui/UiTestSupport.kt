/*
 * Shared Robolectric helpers for the UI tests. Typing, picking from a dialog and clicking by id
 * each idle the main looper afterwards, so assertions see the updated views. The view-tree walkers
 * go depth-first through ViewGroups in child order.
 */
package com.lornera.taxcalchelper.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Advances the main looper's clock by 100 ms, running tasks posted with short delays as well as
 * those already due.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** All texts under a view, joined by "|". */
fun View.texts(): String = when (this) {
    is TextView -> text.toString()
    is ViewGroup -> (0 until childCount).joinToString("|") { getChildAt(it).texts() }
    else -> ""
}

fun View.formFields(): List<FormFieldView> = when (this) {
    is FormFieldView -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).formFields() }
    else -> emptyList()
}

/**
 * single() throws unless exactly one view under this one contains the text.
 */
fun View.withText(text: String): View =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

fun FormFieldView.type(value: String) {
    findViewById<EditText>(R.id.field_input).setText(value)
    idle()
}

/** Taps a SELECT field and picks the [index]th option in its dialog. */
fun FormFieldView.pick(index: Int) {
    performClick()
    idle()
    // The latest dialog must be an android.app.AlertDialog; the cast fails otherwise.
    shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(index)
    idle()
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
