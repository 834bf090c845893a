/*
 * Produces the result rows for dividend income. The income input, which defaults to 0 when absent,
 * goes to FlatRateIncomeCalculator.dividendIncome, and its tax, net income and single rate are
 * formatted for display.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.FlatRateIncomeCalculator

internal object DividendToolRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, p: Map<String, Double>): List<ResultRow> {
        val r = FlatRateIncomeCalculator.dividendIncome(p["income"] ?: 0.0)
        // Unlike the business tool, no taxable base or quick deduction rows appear, only the flat
        // rate.
        return listOf(
            ResultRow(ctx.getString(R.string.result_tax_amount), ToolRegistry.yuan(r.tax), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_net_amount), ToolRegistry.yuan(r.netIncome), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_rate), ToolRegistry.percent(r.rate)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_dividend), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION)
        )
    }
}
