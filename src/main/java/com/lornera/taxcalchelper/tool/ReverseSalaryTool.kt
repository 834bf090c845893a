/*
 * Works backward from a desired monthly take-home amount to the gross salary that produces it. It
 * then reruns the forward cumulative withholding calculation on that gross to report the month's
 * tax, cumulative taxable base and bracket rate. Both calls receive the same month, insurance and
 * special-deduction inputs.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.SalaryInput

// ---- 实发倒推 ----

/**
 * 实发工资倒推：根据用户希望的实发金额反推税前工资。
 * 倒推由 ComprehensiveIncomeCalculator.reverseFromNetSalary 完成，
 * 本工具只负责把结果格式化成 ResultRow。
 */
internal object ReverseSalaryTool : (Context, Map<String, Double?>) -> List<ResultRow> {
    /**
     * The tax, base and rate rows come from the forward recomputation, not from the reverse search
     * itself.
     */
    override fun invoke(ctx: Context, p: Map<String, Double?>): List<ResultRow> {
        val netTarget = p["net_target"] ?: 0.0
        // The month count is truncated and clamped to 1..12, so 15 becomes 12 and 0 becomes 1. A
        // missing value defaults to 12.
        val months = (p["months"] ?: 12.0).toInt().coerceIn(1, 12)
        val social = p["social"] ?: 0.0
        val special = p["special"] ?: 0.0
        // The clamped month count is passed as the month index, so the reverse search targets that
        // month of the cumulative year.
        val gross = ComprehensiveIncomeCalculator.reverseFromNetSalary(
            netSalaryMonthly = netTarget,
            monthIndex = months,
            monthlyInsurance = social,
            monthlySpecialDeduction = special,
        )
        // The found gross is fed back through the forward calculation with identical inputs, so
        // the displayed tax matches that gross.
        val r = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(gross, months, social, special)
        )
        // The second row is the gross multiplied by the month count, for example 10000 × 12 =
        // 120000.
        return listOf(
            ResultRow(ctx.getString(R.string.result_reverse_gross), ToolRegistry.yuan(gross), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_reverse_gross_annual), ToolRegistry.yuan(gross * months), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_tax_monthly), ToolRegistry.yuan(r.taxThisMonth)),
            ResultRow(ctx.getString(R.string.result_cumulative_base), ToolRegistry.yuan(r.taxableCumulative)),
            ResultRow(ctx.getString(R.string.result_rate), ToolRegistry.percent(r.bracket.rate)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_reverse), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION),
        )
    }
}
