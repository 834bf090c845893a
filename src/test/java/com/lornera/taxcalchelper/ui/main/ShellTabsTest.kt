/*
 * Robolectric tests that drive the launcher's tabs by clicking tab ids, typing into form fields
 * and comparing the visible texts with hand-worked tax figures. Each test reaches the activity
 * through the lazy property. In the bonus test the first access is the tab click, so the CalcPrefs
 * values written just before it are already set when the activity is built. That test then follows
 * the detail button into a second activity, built from the intent the first one started.
 */
package com.lornera.taxcalchelper.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.ui.bonus.AnnualBonusActivity
import com.lornera.taxcalchelper.ui.click
import com.lornera.taxcalchelper.ui.formFields
import com.lornera.taxcalchelper.ui.started
import com.lornera.taxcalchelper.ui.texts
import com.lornera.taxcalchelper.ui.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The net/gross, settlement and bonus tabs of the launcher, and the bonus detail page. */
@RunWith(RobolectricTestRunner::class)
class ShellTabsTest {

    /**
     * Built on first access, which in the bonus test is the tab click after the prefs are written.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun texts(id: Int) = activity.findViewById<View>(id).texts()
    private fun s(id: Int) = activity.getString(id)
    /**
     * The cast assumes the view sits in a LinearLayout; the bonus bars are compared through this
     * weight.
     */
    private fun weight(id: Int) = (activity.findViewById<View>(id).layoutParams as LinearLayout.LayoutParams).weight

    /**
     * 20000 gross, 2000 social, month 3: cumulative taxable 39000 → 3900 − 2520 = 1380, month 2
     * 26000 × 3% = 780, so this month 600 and net 17400; in reverse, net 17400 needs gross 20000.
     */
    @Test
    fun netGrossForwardThenReverse() {
        activity.click(R.id.tab_home)
        // Position decides meaning: the first five form rows are read as social, special, months,
        // gross and net.
        val (social, special, months, gross, net) = activity.findViewById<View>(R.id.monthly_container).formFields()
        activity.click(R.id.card_mode_forward)
        // isShown is false when the view or any ancestor is hidden, so forward mode must leave
        // only the gross field visible.
        assertTrue(gross.isShown)
        assertFalse(net.isShown)
        social.type("2000")
        special.type("0")
        months.type("3")
        // Monthly taxable is 20000 − 2000 − 0 − 5000 = 13000, the base the cumulative figures
        // above build on.
        gross.type("20000")
        // The expected detail reads label, value, label, value, joined by | in the same form as
        // the texts() result it is compared with.
        val rows = listOf(R.string.shell_shsfcs_row_gross to "¥20,000", R.string.shell_result_tax_month to "¥600",
            R.string.field_social to "¥2,000", R.string.shell_result_net_month to "¥17,400")
            .joinToString("|") { (label, value) -> s(label) + "|" + value }
        assertEquals(rows, texts(R.id.detail_container))

        activity.click(R.id.card_mode_reverse)
        assertTrue(net.isShown)
        assertFalse(gross.isShown)
        // Typing the net alone must reproduce every row, gross included, so the reverse solve has
        // to land exactly on 20000.
        net.type("17400")
        assertEquals(rows, texts(R.id.detail_container))
    }

    /** 200000 − 60000 − 24000 − 36000 = 80000 → 8000 − 2520 = 5480 tax; prepaid 10000 refunds 4520, 2000 pays 3480. */
    @Test
    fun settlementRefundThenPay() {
        activity.click(R.id.tab_center)
        val (salary, social, special, prepaid) = activity.findViewById<View>(R.id.settle_form_container).formFields()
        salary.type("200000")
        social.type("24000")
        special.type("36000")
        prepaid.type("10000")
        val verdict = activity.findViewById<TextView>(R.id.tv_settlement_hero_verdict)
        assertEquals(activity.getString(R.string.settlement_verdict_refund, "¥4,520"), verdict.text.toString())
        assertEquals(listOf(s(R.string.settlement_row_tax_payable), "¥5,480", s(R.string.settlement_row_prepaid), "¥10,000",
            s(R.string.settlement_row_refund), "¥4,520").joinToString("|"), texts(R.id.settle_summary_container))
        prepaid.type("2000")
        assertEquals(activity.getString(R.string.settlement_verdict_pay, "¥3,480"), verdict.text.toString())
        assertTrue(texts(R.id.settle_summary_container).endsWith(s(R.string.settlement_row_pay) + "|¥3,480"))
    }

    /**
     * Bonus 60000: standalone 60000 × 10% − 210 = 5790, net 54210. Salary 20000, social 2000: the other
     * income's taxable is 156000 (20%), merged tax 26280 − 14280 = 12000, net 48000: standalone wins by 6210.
     * The salary's year net is 240000 − 24000 − 14280 = 201720, so the year totals are 255930 and 249720.
     * Salary 5000, no social: taxable 0, merged tax 60000 × 10% − 2520 = 3480, net 56520: merged wins by 2310.
     */
    @Test
    fun bonusTabComparesAndOpensDetail() {
        CalcPrefs.monthlySalary = 20000.0
        CalcPrefs.socialInsuranceMonthly = 2000.0
        CalcPrefs.monthsPaid = 12
        activity.click(R.id.tab_discover)
        // The gap is the merged year total minus the standalone one: 249720 − 255930 = −6210,
        // printed with the minus after the currency sign.
        assertEquals("¥-6,210", activity.findViewById<TextView>(R.id.tv_year_gap_value).text.toString())
        assertEquals(activity.getString(R.string.annual_bonus_recommend_standalone, "¥6,210"),
            activity.findViewById<TextView>(R.id.tv_recommend).text.toString())
        // The method with the larger year total gets the heavier bar.
        assertTrue(weight(R.id.bar_standalone) > weight(R.id.bar_merged))
        assertTrue(texts(R.id.standalone_card).endsWith(s(R.string.annual_bonus_net) + "|¥54,210"))
        assertTrue(texts(R.id.merged_card).endsWith(s(R.string.annual_bonus_net) + "|¥48,000"))
        assertTrue(texts(R.id.standalone_card).startsWith(s(R.string.shell_shsfcs_bonus_alone_year) + "|¥255,930|"))
        assertTrue(texts(R.id.merged_card).startsWith(s(R.string.shell_shsfcs_bonus_merge_year) + "|¥249,720|"))

        CalcPrefs.monthlySalary = 5000.0
        CalcPrefs.socialInsuranceMonthly = 0.0
        // Switching to home and back is what makes the bonus tab show the new prefs.
        activity.click(R.id.tab_home)
        activity.click(R.id.tab_discover)
        // With no tax on the salary, both years start from 60000 of salary net, so the gap is
        // 56520 − 54210 = +2310 and carries a plus sign.
        assertEquals("+¥2,310", activity.findViewById<TextView>(R.id.tv_year_gap_value).text.toString())
        assertEquals(activity.getString(R.string.annual_bonus_recommend_merged, "¥2,310"),
            activity.findViewById<TextView>(R.id.tv_recommend).text.toString())
        assertTrue(weight(R.id.bar_merged) > weight(R.id.bar_standalone))
        // A zero bonus gives equal totals, and then no recommendation bar is expected.
        activity.findViewById<View>(R.id.form_container).formFields().single().type("0")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recommend_bar).visibility)

        activity.click(R.id.btn_bonus_detail)
        // The detail button's intent is checked by class name and then used to build the detail
        // activity, so whatever it carries reaches that page.
        val intent = activity.started()
        assertEquals(AnnualBonusActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(AnnualBonusActivity::class.java, intent).setup().get()
        val bonus = detail.findViewById<View>(R.id.form_container).formFields().single()
        // 36000 ÷ 12 = 3000 stays in the 3% band; 36012 ÷ 12 = 3001 jumps to 10%: 3601.2 − 210 = 3391.2
        for ((amount, expected) in listOf(
            "36000" to listOf("¥3,000", "3%", "¥0", "¥1,080", "¥34,920", "¥36,000 × 3% − ¥0 = ¥1,080"),
            "36012" to listOf("¥3,001", "10%", "¥210", "¥3,391.2", "¥32,620.8", "¥36,012 × 10% − ¥210 = ¥3,391.2"),
        )) {
            bonus.type(amount)
            val rows = detail.findViewById<LinearLayout>(R.id.result_container)
            // Each of the first six result rows is a pair whose second child holds the value:
            // monthly share, rate, quick deduction, tax, net and formula. The nets are 36000 −
            // 1080 = 34920 and 36012 − 3391.2 = 32620.8.
            assertEquals(expected, (0 until 6).map { (rows.getChildAt(it) as LinearLayout).getChildAt(1).texts() })
        }
    }
}
