/*
 * Shows the full repayment schedule for a loan described by a MortgageInput passed in the intent,
 * with the repayment method chosen by a boolean extra. It decides between a combined loan and a
 * single loan and takes the result from MortgageCalculator. It then writes a summary line, an
 * optional combined-loan note and one row per period. Launch it through intent() so both extras
 * are present.
 */
package com.lornera.taxcalchelper.ui.mortgage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.MortgageCalculator
import com.lornera.taxcalchelper.tax.MortgageInput
import com.lornera.taxcalchelper.tax.RepaymentMethod
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity

/**
 * 还款计划页：按固定费用页所选还款方式列出每期月供、利息与剩余本金，共 years × 12 期。
 * 组合贷（公积金部分介于 0 与总额之间）走 [MortgageCalculator.calculateCombined]，其余同固定费用页的单一贷款算法。
 */
class MortgageDetailActivity : BaseCalcActivity() {

    override fun layoutRes() = R.layout.activity_mortgage_detail
    override fun titleRes() = R.string.fixed_cost_detail_title

    override fun onContentReady(savedInstanceState: Bundle?) {
        // Throws if the extra is missing, since a null result cannot be cast to the non-null
        // MortgageInput.
        val input = intent.getSerializableExtra(EXTRA_INPUT) as MortgageInput
        // Without the extra, equal payment is assumed.
        val equalPayment = intent.getBooleanExtra(EXTRA_EQUAL_PAYMENT, true)
        val method = if (equalPayment) RepaymentMethod.EQUAL_PAYMENT else RepaymentMethod.EQUAL_PRINCIPAL
        // Example: a loan of 1000000 with fund 300000 is combined. A fund of 0, or a fund equal to
        // or above the loan, falls back to one loan of loanAmount at annualRate, leaving
        // fundAnnualRate unused.
        val combined = input.fundLoanAmount > 0.0 && input.fundLoanAmount < input.loanAmount
        val result = if (combined) {
            MortgageCalculator.calculateCombined(input, method)
        } else {
            MortgageCalculator.calculateLoan(input.loanAmount, input.annualRate, input.years, method)
        }

        // The period count shown is schedule.size, not years × 12 taken from the input.
        findViewById<TextView>(R.id.tv_summary).text = getString(
            R.string.fixed_cost_detail_summary,
            getString(if (equalPayment) R.string.fixed_cost_equal_payment_label else R.string.fixed_cost_equal_principal_label),
            fmt(result.loanAmount), result.schedule.size, fmt(result.totalInterest),
        )
        // The text is filled even when hidden. In the example above, the commercial part shown is
        // 1000000 − 300000 = 700000 at annualRate.
        findViewById<TextView>(R.id.tv_note).apply {
            visibility = if (combined) View.VISIBLE else View.GONE
            text = getString(
                R.string.fixed_cost_detail_combined,
                fmt(input.loanAmount - input.fundLoanAmount), Money.formatPercentValue(input.annualRate),
                fmt(input.fundLoanAmount), Money.formatPercentValue(input.fundAnnualRate),
            )
        }

        // Rows are appended without clearing the container, which matches building the list once
        // per onCreate.
        val container = findViewById<LinearLayout>(R.id.schedule_container)
        // Periods are numbered from 1, with payment, interest and remaining principal in the
        // following columns.
        result.schedule.forEachIndexed { i, row ->
            container.addView(scheduleRow("${i + 1}", fmt(row.payment), fmt(row.interest), fmt(row.remaining)))
        }
    }

    /**
     * Each cell takes weight 1, so any number of cells share the row width equally.
     */
    private fun scheduleRow(vararg cells: String): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        cells.forEach { cell ->
            addView(TextView(context).apply {
                text = cell
                setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun fmt(v: Double) = "¥" + Money.format(v)

    companion object {
        private const val EXTRA_INPUT = "mortgage_input"
        private const val EXTRA_EQUAL_PAYMENT = "equal_payment"

        /** [equalPayment] 为 true 时列等额本息，否则等额本金。 */
        fun intent(context: Context, input: MortgageInput, equalPayment: Boolean): Intent =
            Intent(context, MortgageDetailActivity::class.java)
                .putExtra(EXTRA_INPUT, input)
                .putExtra(EXTRA_EQUAL_PAYMENT, equalPayment)
    }
}
