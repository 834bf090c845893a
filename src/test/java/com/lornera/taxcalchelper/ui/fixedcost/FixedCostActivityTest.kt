/*
 * Stores a 1200000, 30-year loan with house price, area, down-payment ratio and a rate parameter
 * in CalcPrefs, then drives FixedCostActivity's form. The tests check that every choice changes
 * both the equal-payment and the equal-principal card, and that apply stores the selected card's
 * first monthly payment. They also check that the schedule screen lists every period and that the
 * chosen options survive recreation. Fields are addressed by index in the order listed above
 * fields, and card contents are compared as joined text.
 */
package com.lornera.taxcalchelper.ui.fixedcost

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.ui.click
import com.lornera.taxcalchelper.ui.formFields
import com.lornera.taxcalchelper.ui.idle
import com.lornera.taxcalchelper.ui.mortgage.MortgageDetailActivity
import com.lornera.taxcalchelper.ui.pick
import com.lornera.taxcalchelper.ui.started
import com.lornera.taxcalchelper.ui.texts
import com.lornera.taxcalchelper.ui.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * 1200000 at 3.5% a year (r = 3.5% / 12, interest 3500 in month 1): equal payment
 * P·r·(1+r)^n / ((1+r)^n − 1) is 5388.54 over 360 months; equal principal starts at P/n + P·r:
 * 3333.33 + 3500 = 6833.33 over 360 months, 5000 + 3500 = 8500 over 240.
 */
@RunWith(RobolectricTestRunner::class)
class FixedCostActivityTest {

    /**
     * rateParam 10 is the amount the rate-algorithm options use in the steps below: 10% off, or 10
     * BP added.
     */
    private val controller = run {
        CalcPrefs.loanAmount = 1_200_000.0
        CalcPrefs.loanYears = 30
        CalcPrefs.housePrice = 20000.0
        CalcPrefs.houseArea = 100.0
        CalcPrefs.downPaymentRatio = 30.0
        CalcPrefs.rateParam = 10.0
        Robolectric.buildActivity(FixedCostActivity::class.java).setup()
    }
    private val activity = controller.get()
    // calc mode, loan amount, house price, area, down payment, rate algorithm, rate, rate param, years, first month, fund amount, fund rate
    private val fields = activity.findViewById<View>(R.id.form_container).formFields()

    /**
     * Takes the activity as a parameter so the same helper can read the rebuilt instance after
     * recreate; equal-payment text comes first.
     */
    private fun cards(on: FixedCostActivity = activity) = listOf(R.id.equal_payment_card, R.id.equal_principal_card)
        .map { on.findViewById<View>(it).texts() }

    @Test
    fun everyChoiceChangesBothCardsAndApplyStoresTheMonthlyPayment() {
        assertTrue(cards()[0].contains("¥5,388.54"))
        assertTrue(cards()[1].contains("¥6,833.33"))
        activity.click(R.id.btn_apply)
        assertEquals(5388.54, CalcPrefs.fixedMonthlyCost, 0.001)
        // Selecting the equal-principal card makes apply store its first-month 6833.33 in place of
        // 5388.54.
        activity.click(R.id.equal_principal_card)
        activity.click(R.id.btn_apply)
        assertEquals(6833.33, CalcPrefs.fixedMonthlyCost, 0.001)

        val segment = activity.findViewById<LinearLayout>(R.id.segment_loan_type)
        // Each step starts from the state the previous one left, so the changes build up. The loop
        // requires every step to change both cards.
        val steps = listOf<() -> Unit>(
            { segment.getChildAt(1).performClick() },   // 公积金 2.85%
            { segment.getChildAt(2).performClick(); fields[10].type("400000") },
            { segment.getChildAt(0).performClick() },
            { fields[0].pick(1) },                       // 房价 20000 × 100 ㎡ × 70% = 1400000
            { fields[5].pick(1) },                       // 下浮 10%: 3.15%
            { fields[5].pick(2) },                       // 加 10 BP: 3.6%
        )
        for (step in steps) {
            val before = cards()
            step()
            // Idling lets any posted recomputation finish before the cards are read again.
            idle()
            val after = cards()
            assertNotEquals(before[0], after[0])
            assertNotEquals(before[1], after[1])
        }
        // The final rate is 3.5% plus 10 BP, that is 3.6%, shown next to the 3.5% base.
        assertEquals(activity.getString(R.string.fixed_cost_effective_rate, "3.6%", "3.5%"),
            activity.findViewById<TextView>(R.id.tv_effective_rate).text.toString())
    }

    @Test
    fun twentyYearsGiveA240PeriodSchedule() {
        // Option 3 of the year list is 20 years, and picking it writes loanYears to CalcPrefs at
        // once.
        fields[8].pick(3)   // 5, 10, 15, 20 年
        assertEquals(20, CalcPrefs.loanYears)
        activity.click(R.id.equal_principal_card)
        activity.click(R.id.btn_schedule)
        // The schedule screen is built from the intent FixedCostActivity started.
        val detail = Robolectric.buildActivity(MortgageDetailActivity::class.java, activity.started()).setup().get()
        val rows = detail.findViewById<LinearLayout>(R.id.schedule_container)
        assertEquals(240, rows.childCount)
        // First of 240 rows: 5000 principal + 3500 interest = 8500, leaving 1200000 − 5000 =
        // 1195000.
        assertEquals("1|¥8,500|¥3,500|¥1,195,000", rows.getChildAt(0).texts())
        val summary = detail.findViewById<TextView>(R.id.tv_summary).text.toString()
        assertTrue(summary, summary.startsWith(detail.getString(R.string.fixed_cost_equal_principal_label)) && summary.contains("240"))
    }

    @Test
    fun modeAlgorithmAndFundRateSurviveRecreation() {
        activity.findViewById<LinearLayout>(R.id.segment_loan_type).getChildAt(2).performClick()
        fields[0].pick(1)   // 房价反推
        fields[5].pick(1)   // 下浮
        fields[10].type("400000")
        fields[11].type("3.1")
        val before = cards()
        val again = controller.recreate().get()
        val form = again.findViewById<View>(R.id.form_container).formFields()
        // Mode, rate algorithm and fund rate are read from the rebuilt form at indices 0, 5 and
        // 11.
        assertEquals(listOf(1.0, 1.0, 3.1), listOf(form[0].value(), form[5].value(), form[11].value()))
        // The same restored inputs must give card texts identical to those captured before
        // recreation.
        assertEquals(before, cards(again))
    }
}
