/*
 * Checks the annual tab of MainActivity against a fixed salary profile that is written to
 * CalcPrefs before the activity is built. The first test walks the overview cards, the monthly
 * chart and its detail panel, the bonus comparison and the settlement section. It then recreates
 * the activity to check that the bonus inputs are restored. The second test clicks the policy
 * link, the settle button and the timeline action, and checks the activity each one starts.
 */
package com.lornera.taxcalchelper.ui.annual

import android.content.ComponentName
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.ui.click
import com.lornera.taxcalchelper.ui.formFields
import com.lornera.taxcalchelper.ui.idle
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.ui.policy.PolicyActivity
import com.lornera.taxcalchelper.ui.settlement.SettlementActivity
import com.lornera.taxcalchelper.ui.started
import com.lornera.taxcalchelper.ui.texts
import com.lornera.taxcalchelper.ui.type
import com.lornera.taxcalchelper.ui.widget.MonthlyTaxChartView
import com.lornera.taxcalchelper.ui.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * 20000 salary, 2000 social: 13000 taxable a month. Cumulative tax 390, 780, 1380, 2680, … 11780, 14280,
 * so the months withhold 390, 390, 600, 1300 (months 4–11), 2500; the year 14280 = the settled tax.
 */
@RunWith(RobolectricTestRunner::class)
class AnnualTabTest {

    /**
     * The prefs must be written before buildActivity so the first layout already uses them. The
     * tab click runs in the initializer, so every test starts on the annual tab.
     */
    private val controller = run {
        CalcPrefs.monthlySalary = 20000.0
        CalcPrefs.socialInsuranceMonthly = 2000.0
        CalcPrefs.monthsPaid = 12
        Robolectric.buildActivity(MainActivity::class.java).setup().apply { get().click(R.id.tab_annual) }
    }
    private val activity = controller.get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun texts(id: Int) = activity.findViewById<View>(id).texts()

    @Test
    fun overviewChartBonusAndSettlement() {
        // Net 201720 = 240000 gross − 24000 social − 14280 tax. The refund is 0 because the tax
        // withheld equals the settled tax.
        assertEquals("¥14,280", text(R.id.tv_card_tax))
        assertEquals("¥201,720", text(R.id.tv_card_net))
        assertEquals("¥0", text(R.id.tv_card_refund))
        // The peak 2500 is December and the low 390 is January; the average is 14280 / 12 = 1190.
        assertEquals(listOf("¥2,500", "¥390", "¥1,190"), listOf(text(R.id.tv_trend_peak), text(R.id.tv_trend_low), text(R.id.tv_trend_avg)))
        // Before any tap, the detail panel shows the twelfth month: cumulative income 240000 and
        // that month's 2500 tax.
        assertTrue(texts(R.id.trend_detail_container).contains("¥240,000|" + activity.getString(R.string.annual_trend_tax) + "|¥2,500"))

        // 点 3 月的柱：累计收入 60000，当月税 600，到手 17400
        val chart = activity.findViewById<MonthlyTaxChartView>(R.id.chart)
        // x = 2.5/12 of the width is the middle of the third of twelve equal slices, which the
        // test expects to hit March.
        val x = chart.width * 2.5f / 12
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10f, 0))
        val detail = texts(R.id.trend_detail_container)
        assertTrue(detail, detail.startsWith(activity.getString(R.string.annual_trend_income) + "|¥60,000|"))
        // March net: 20000 − 2000 social − 600 tax = 17400.
        assertTrue(detail, detail.contains("|¥600|") && detail.contains("|¥17,400|"))

        // 年终奖 30000：单独 30000 × 3% = 900；并入 186000 → 20280，比 14280 多 6000；差 5100
        assertEquals(activity.getString(R.string.annual_bonus_recommend_standalone, "¥5,100"), text(R.id.tv_bonus_conclusion))
        // The expanded formula is the standalone case. Its 0 quick deduction belongs to the 3%
        // bracket.
        activity.click(R.id.tv_bonus_expand)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bonus_formula_container).visibility)
        assertTrue(texts(R.id.bonus_formula_container).contains("¥30,000 × 3% − ¥0 = ¥900"))
        assertEquals(activity.getString(R.string.annual_bonus_collapse), text(R.id.tv_bonus_expand))

        // Withheld tax matches the settled 14280, so the expected verdict is
        // settlement_verdict_none.
        assertEquals(activity.getString(R.string.settlement_verdict_none), text(R.id.tv_settlement_hero_verdict))
        // 156000 is the year's taxable income, 13000 × 12, that is 240000 − 24000 − 60000.
        assertTrue(texts(R.id.settle_summary_container).contains("¥156,000|"))
        assertEquals(5, activity.findViewById<LinearLayout>(R.id.timeline_container).childCount)

        // 改奖金 50000、其他所得 200000 后旋转重建：两项保留
        val bonusForm = activity.findViewById<View>(R.id.bonus_form_container).formFields()
        // Bonus is the first field and other income the second, matching the restored values
        // checked below.
        bonusForm[0].type("50000")
        bonusForm[1].type("200000")
        // Fields are read again from the rebuilt activity, since the earlier bonusForm views
        // belong to the old instance.
        val again = controller.recreate().get().findViewById<View>(R.id.bonus_form_container).formFields()
        assertEquals(listOf(50000.0, 200000.0), again.map { it.value() })
    }

    @Test
    fun policyAndSettlementLinksOpen() {
        activity.click(R.id.tv_policy)
        // started() pops the next started intent, so each assertion sees only the intent from the
        // click just before it.
        assertEquals(ComponentName(activity, PolicyActivity::class.java), activity.started().component)
        activity.click(R.id.btn_settle)
        assertEquals(ComponentName(activity, SettlementActivity::class.java), activity.started().component)
        // The action is found by its visible text; withText requires that exactly one view carries
        // it.
        activity.findViewById<View>(R.id.timeline_container).withText(activity.getString(R.string.annual_timeline_action)).performClick()
        assertEquals(ComponentName(activity, SettlementActivity::class.java), activity.started().component)
    }
}
