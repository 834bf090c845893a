/*
 * Builds the result rows for incidental income. The single income parameter goes to
 * FlatRateIncomeCalculator.incidentalIncome, and its tax, net income and rate fill fixed rows
 * ahead of a fixed note and the shared disclaimer.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.FlatRateIncomeCalculator

/** 偶然所得结果行生成。 */
internal object IncidentalRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, params: Map<String, Double>): List<ResultRow> {
        // A missing income key is read as 0.0. The list always holds five rows in the same order.
        val r = FlatRateIncomeCalculator.incidentalIncome(params["income"] ?: 0.0)
        return listOf(
            ResultRow(ctx.getString(R.string.result_tax_amount),
                ToolRegistry.yuan(r.tax), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_net_amount),
                ToolRegistry.yuan(r.netIncome), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_rate), ToolRegistry.percent(r.rate)),
            ResultRow(ctx.getString(R.string.result_note),
                ctx.getString(R.string.result_note_incidental), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer),
                ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION),
        )
    }
}
