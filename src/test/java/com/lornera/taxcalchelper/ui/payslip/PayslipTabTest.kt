/*
 * Robolectric tests of the payslip tab. The monthly form drives the tax, net and rate views and
 * writes through to CalcPrefs. The annual segment recomputes from its own form, and the tests also
 * check a save, a help dialog and three row actions. The controller is kept so the tests can
 * recreate the activity or pause and resume it, which is how they check that typed values, and
 * prefs changed elsewhere, reach the screen.
 */
package com.lornera.taxcalchelper.ui.payslip

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.store.HistoryStore
import com.lornera.taxcalchelper.ui.calc.CalculatorActivity
import com.lornera.taxcalchelper.ui.click
import com.lornera.taxcalchelper.ui.deduction.DeductionActivity
import com.lornera.taxcalchelper.ui.fixedcost.FixedCostActivity
import com.lornera.taxcalchelper.ui.formFields
import com.lornera.taxcalchelper.ui.idle
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.ui.started
import com.lornera.taxcalchelper.ui.texts
import com.lornera.taxcalchelper.ui.type
import com.lornera.taxcalchelper.ui.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * 20000 salary, 2000 social, month 3: 13000 taxable a month; cumulative 39000 → 3900 − 2520 = 1380,
 * month 2: 26000 × 3% = 780, so this month 600 and net 20000 − 2000 − 600 = 17400.
 */
@RunWith(RobolectricTestRunner::class)
class PayslipTabTest {

    /**
     * Held so recreate() and pause().resume() can be driven later in the tests.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun fillSalary() {
        activity.click(R.id.tab_payslip)
        // Rows 2 and 3 are skipped here; index 3 is later read as the fixed cost, and index 4 is
        // the months field.
        val (salary, social, _, _, months) = activity.findViewById<View>(R.id.monthly_container).formFields()
        salary.type("20000")
        social.type("2000")
        months.type("3")
    }

    @Test
    fun monthFiguresThenAnnualSegment() {
        fillSalary()
        assertEquals("¥600", text(R.id.tv_tax))
        assertEquals("¥17,400", text(R.id.tv_net))
        assertEquals("3%", text(R.id.tv_rate))
        assertTrue(activity.findViewById<View>(R.id.detail_container).texts().contains("¥39,000"))
        // Typing alone stores salary and months in CalcPrefs; no save is needed.
        assertEquals(20000.0, CalcPrefs.monthlySalary, 0.0)
        assertEquals(3, CalcPrefs.monthsPaid)

        // 年度：240000 − 24000 − 60000 = 156000 → 31200 − 16920 = 14280；到手 240000 − 24000 − 14280
        activity.findViewById<LinearLayout>(R.id.segment_scope).getChildAt(1).performClick()
        // Child 1 of the segment is the annual scope; idle() runs the work that click posts before
        // the views are read.
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.monthly_container).visibility)
        assertEquals("¥14,280", text(R.id.tv_tax))
        assertEquals("¥201,720", text(R.id.tv_net))
        // 年收入改为 300000：216000 → 43200 − 16920 = 26280，不被月度联动改回
        activity.findViewById<View>(R.id.annual_container).formFields()[0].type("300000")
        // Net follows as 300000 − 24000 − 26280 = 249720. The annual income keeps the typed value
        // instead of 12 × the monthly salary.
        assertEquals("¥26,280", text(R.id.tv_tax))
        assertEquals("¥249,720", text(R.id.tv_net))

        // 旋转重建：月数与改过的年收入都保留
        val again = controller.recreate().get()
        // Recreating rebuilds every view, so both the months text and the changed annual income
        // must come back after the rebuild.
        val months = again.findViewById<View>(R.id.monthly_container).formFields()[4]
        assertEquals("3", months.findViewById<TextView>(R.id.field_input).text.toString())
        assertEquals(300000.0, again.findViewById<View>(R.id.annual_container).formFields()[0].value(), 0.0)
        assertEquals("¥26,280", again.findViewById<TextView>(R.id.tv_tax).text.toString())
    }

    @Test
    fun helpSaveAndFieldActions() {
        fillSalary()
        activity.click(R.id.iv_help)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.payslip_help_text),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()

        activity.click(R.id.btn_save)
        // single() fails unless exactly one record exists, so this expects an empty history before
        // the save.
        val record = HistoryStore.load().single()
        assertEquals("payslip", record.toolId)
        // Untyped special and fixed cost are stored as 0.0, and months is stored as a double.
        assertEquals(mapOf("salary" to 20000.0, "social" to 2000.0, "special" to 0.0, "fixed_cost" to 0.0, "months" to 3.0),
            record.params)
        assertEquals(activity.getString(R.string.payslip_history_summary, "¥600", "¥17,400"), record.summary)

        val form = activity.findViewById<View>(R.id.monthly_container)
        val expected = listOf(
            R.string.payslip_action_social to CalculatorActivity.intent(activity, "social_insurance"),
            R.string.payslip_action_special to Intent(activity, DeductionActivity::class.java),
            R.string.payslip_action_fixed to Intent(activity, FixedCostActivity::class.java),
        )
        for ((label, intent) in expected) {
            form.withText(activity.getString(label)).performClick()
            // Intents are compared through toUri(0), which writes out component and extras,
            // because Intent has no value equality.
            assertEquals(intent.toUri(0), activity.started().toUri(0))
        }
        // 固定费用页保存后返回：显示新值，年度可支配 201720 − 12 × 5388.54 = 137057.52
        CalcPrefs.fixedMonthlyCost = 5388.54
        // Pausing and resuming is how the test makes the form re-read CalcPrefs after the fixed
        // cost changes there.
        controller.pause().resume()
        assertEquals("5388.54", form.formFields()[3].findViewById<TextView>(R.id.field_input).text.toString())
        activity.findViewById<LinearLayout>(R.id.segment_scope).getChildAt(1).performClick()
        idle()
        // In the annual segment tv_rate holds the yearly disposable amount, not a percentage.
        assertEquals("¥137,057.52", text(R.id.tv_rate))
    }
}
