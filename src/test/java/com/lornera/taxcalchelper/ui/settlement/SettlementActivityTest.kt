/*
 * Robolectric test of the standalone settlement screen. Nine form fields are filled by position,
 * and the hero verdict states either a refund or an amount due. The result rows show the income,
 * deduction, taxable, rate, quick deduction and tax figures.
 */
package com.lornera.taxcalchelper.ui.settlement

import android.view.View
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.formFields
import com.lornera.taxcalchelper.ui.texts
import com.lornera.taxcalchelper.ui.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettlementActivityTest {

    @Test
    fun nineFieldsGiveARefundOrAnAmountToPay() {
        val activity = Robolectric.buildActivity(SettlementActivity::class.java).setup().get()
        // Field 8 is the prepaid tax; the earlier fields feed income and deductions in the order
        // of the worked sum below.
        val fields = activity.findViewById<View>(R.id.form_container).formFields()
        // 收入额 200000 + 10000 × 80% + 10000 × 56% + 10000 × 80% = 221600；
        // 扣除 60000 + 20000 + 24000 + 1000 + 500 = 105500；所得 116100 → 11610 − 2520 = 9090
        listOf("200000", "10000", "10000", "10000", "20000", "24000", "1000", "500", "10000")
            .forEachIndexed { i, v -> fields[i].type(v) }
        val verdict = activity.findViewById<TextView>(R.id.tv_settlement_hero_verdict)
        // Prepaid 10000 against 9090 due gives 910 back.
        assertEquals(activity.getString(R.string.settlement_verdict_refund, "¥910"), verdict.text.toString())
        val rows = activity.findViewById<View>(R.id.result_container).texts()
        // The rows string is the failure message. The | around the rate and figures keeps one
        // value from matching inside another.
        assertTrue(rows, rows.contains("¥221,600") && rows.contains("¥105,500") && rows.contains("¥116,100|") &&
            rows.contains("|10%|") && rows.contains("|¥2,520|") && rows.contains("|¥9,090|"))

        // Lowering prepaid to 8000 leaves 9090 − 8000 = 1090 to pay.
        fields[8].type("8000")
        assertEquals(activity.getString(R.string.settlement_verdict_pay, "¥1,090"), verdict.text.toString())
        assertTrue(activity.findViewById<View>(R.id.result_container).texts()
            .contains(activity.getString(R.string.settlement_row_pay) + "|¥1,090"))
    }
}
