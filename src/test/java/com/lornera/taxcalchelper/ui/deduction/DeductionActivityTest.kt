/*
 * Edits the deduction cards in DeductionActivity one after another and reads the monthly total
 * stored in CalcPrefs after each change. It also checks each card's subtotal text and the note
 * about overlapping items. Each expected total builds on the edits made before it.
 */
package com.lornera.taxcalchelper.ui.deduction

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeductionActivityTest {

    @Test
    fun editsChangeStoredMonthlyTotal_loanAndRentCountOnce() {
        val a = Robolectric.buildActivity(DeductionActivity::class.java).setup().get()
        // 卡片顺序：子女、婴幼儿、继续教育、房贷、租金、赡养老人、大病医疗
        val cards = a.findViewById<LinearLayout>(R.id.items_container)
        fun card(i: Int) = cards.getChildAt(i)
        val note = a.findViewById<View>(R.id.tv_deduction_note)

        card(0).findViewById<EditText>(R.id.field_input).setText("2")
        // Entering 2 on the child card stores 4000 a month, 2000 per child.
        assertEquals(4000.0, CalcPrefs.loadDeductionMonthlyTotal(), 0.0)
        assertEquals(a.getString(R.string.deduction_subtotal_monthly, "4,000"),
            card(0).findViewById<TextView>(R.id.tv_item_subtotal).text.toString())

        card(3).findViewById<View>(R.id.switch_enabled).performClick()
        // Switching on the mortgage card adds 1000: 4000 → 5000.
        assertEquals(5000.0, CalcPrefs.loadDeductionMonthlyTotal(), 0.0)
        assertEquals(View.GONE, note.visibility)

        // 房贷与租金（一档 1500）同时打开：只计较高的租金
        card(4).findViewById<View>(R.id.switch_enabled).performClick()
        // With both switched on, rent 1500 replaces mortgage 1000: 4000 + 1500 = 5500, and the
        // overlap note appears.
        assertEquals(5500.0, CalcPrefs.loadDeductionMonthlyTotal(), 0.0)
        assertEquals(View.VISIBLE, note.visibility)

        // 大病医疗只在年度汇算扣除，不改变月度合计
        card(6).findViewById<EditText>(R.id.field_input).setText("20000")
        assertEquals(5500.0, CalcPrefs.loadDeductionMonthlyTotal(), 0.0)
        // 20000 of expenses show an annual subtotal of 5000, and the monthly total stays at 5500.
        assertEquals(a.getString(R.string.deduction_subtotal_annual, "5,000"),
            card(6).findViewById<TextView>(R.id.tv_item_subtotal).text.toString())
    }
}
