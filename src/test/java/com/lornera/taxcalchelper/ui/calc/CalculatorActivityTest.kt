/*
 * Launches CalculatorActivity for a tool id through its own intent factory. The tests check that
 * editing a field, or picking from a select field's dialog, recomputes the results, that an edited
 * input survives recreation, and that an unknown id shows a not-found title. Fields and result
 * rows are reached by child index in their containers, so the tests depend on the order of the
 * form and result views.
 */
package com.lornera.taxcalchelper.ui.calc

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The activity is built from the intent that CalculatorActivity.intent provides for the tool
     * id.
     */
    private fun launch(toolId: String) =
        Robolectric.buildActivity(CalculatorActivity::class.java, CalculatorActivity.intent(app, toolId)).setup()

    /**
     * The cast fails unless the form container holds a FormFieldView at that index.
     */
    private fun CalculatorActivity.field(index: Int) =
        findViewById<LinearLayout>(R.id.form_container).getChildAt(index) as FormFieldView

    /** 第 index 个结果行的数值文字（行 = 标题 + 数值）。 */
    private fun CalculatorActivity.rowValue(index: Int): String {
        val row = findViewById<LinearLayout>(R.id.result_container).getChildAt(index) as LinearLayout
        return (row.getChildAt(1) as TextView).text.toString()
    }

    @Test
    fun laborIncomeEditRecomputesTaxAndSurvivesRecreate() {
        val controller = launch("labor")
        val activity = controller.get()
        // 默认 10000：(10000 - 20%) × 20% = 1600
        assertTrue(activity.rowValue(0), activity.rowValue(0).startsWith("¥1,600"))
        // 3000：(3000 - 800) × 20% = 440
        activity.field(0).findViewById<EditText>(R.id.field_input).setText("3000")
        // No looper idle comes between the setText and this check, so the result is expected to
        // update at once from the text change.
        assertTrue(activity.rowValue(0), activity.rowValue(0).startsWith("¥440"))

        controller.recreate()
        val again = controller.get()
        // After recreate, the field on the new instance must still hold 3000, and the result row
        // must match it.
        assertEquals(3000.0, again.field(0).value(), 0.0)
        assertTrue(again.rowValue(0).startsWith("¥440"))
    }

    @Test
    fun selectFieldOpensDialogAndPickRecomputes() {
        val activity = launch("deposit").get()
        val compound = activity.field(3) // 本金、利率、月数、计息方式(SELECT)
        val before = activity.rowValue(0)

        compound.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // Item 1 is the second option, and the field's value becomes its index, 1.0. The first row
        // must then differ from the value captured before.
        shadowOf(dialog).clickOnItem(1)

        assertEquals(1.0, compound.value(), 0.0)
        assertNotEquals(before, activity.rowValue(0))
    }

    @Test
    fun unknownToolShowsNotFound() {
        val activity = launch("no_such_tool").get()
        assertEquals(app.getString(R.string.calc_tool_not_found),
            activity.findViewById<TextView>(R.id.tv_page_title).text.toString())
    }
}
