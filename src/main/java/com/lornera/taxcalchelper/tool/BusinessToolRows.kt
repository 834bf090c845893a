/*
 * Turns a map of named numeric inputs into labelled result rows for business income tax. Income
 * and cost go to BusinessIncomeCalculator, and the returned amounts, bracket rate and quick
 * deduction are formatted through ToolRegistry helpers under localized labels.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.BusinessIncomeCalculator

internal object BusinessToolRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, p: Map<String, Double>): List<ResultRow> {
        // A missing key counts as zero, so an empty map still yields a calculation on 0 income and
        // 0 cost rather than failing.
        val r = BusinessIncomeCalculator.calculate(p["income"] ?: 0.0, p["cost"] ?: 0.0)
        // List order is display order: tax and net first with emphasis styles, then the breakdown,
        // then two caption rows.
        return listOf(
            ResultRow(ctx.getString(R.string.result_tax_amount), ToolRegistry.yuan(r.tax), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_net_amount), ToolRegistry.yuan(r.netIncome), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_gross_income), ToolRegistry.yuan(r.grossIncome)),
            ResultRow(ctx.getString(R.string.result_cost), ToolRegistry.yuan(r.cost)),
            ResultRow(ctx.getString(R.string.result_tax_base), ToolRegistry.yuan(r.taxableIncome)),
            ResultRow(ctx.getString(R.string.result_rate), ToolRegistry.percent(r.bracket.rate)),
            ResultRow(ctx.getString(R.string.result_quick_deduction), ToolRegistry.yuan(r.bracket.quickDeduction)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_business), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION)
        )
    }
}
