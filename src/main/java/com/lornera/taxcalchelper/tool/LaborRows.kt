/*
 * Produces the result rows for labor remuneration. It runs WithholdingIncomeCalculator with the
 * LABOR type on the income parameter and lists the tax, net income, deducted expense, taxable
 * base, bracket rate and annual-included amount. A fixed note and the disclaimer close the list.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.WithholdingIncomeCalculator
import com.lornera.taxcalchelper.tax.WithholdingIncomeType

/** 劳务报酬结果行生成。 */
internal object LaborRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, params: Map<String, Double>): List<ResultRow> {
        // A missing income defaults to 0.0, and every row reads from this one result.
        val r = WithholdingIncomeCalculator.calculate(WithholdingIncomeType.LABOR, params["income"] ?: 0.0)
        // The rate comes from the bracket held in the result, so it is formatted as a percentage
        // rather than shown as a fixed label.
        return listOf(
            ResultRow(ctx.getString(R.string.result_tax_amount), ToolRegistry.yuan(r.tax), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_net_amount), ToolRegistry.yuan(r.netIncome), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_expense), ToolRegistry.yuan(r.expenseDeducted)),
            ResultRow(ctx.getString(R.string.result_tax_base), ToolRegistry.yuan(r.taxableIncome)),
            ResultRow(ctx.getString(R.string.result_rate), ToolRegistry.percent(r.bracket.rate)),
            ResultRow(ctx.getString(R.string.result_annual_included), ToolRegistry.yuan(r.annualIncluded)),
            ResultRow(ctx.getString(R.string.result_note),
                ctx.getString(R.string.result_note_labor), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer),
                ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION),
        )
    }
}
