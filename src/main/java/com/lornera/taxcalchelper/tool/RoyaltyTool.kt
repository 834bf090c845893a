/*
 * Computes the tax on royalty income by delegating to WithholdingIncomeCalculator with the ROYALTY
 * income type. It then formats the returned tax, net income, deducted expense, taxable base and
 * the amount counted toward annual income as result rows.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.WithholdingIncomeCalculator
import com.lornera.taxcalchelper.tax.WithholdingIncomeType

// ---- 特许权使用费所得 ----

/** 特许权使用费：税率 20%。 */
internal object RoyaltyTool : (Context, Map<String, Double?>) -> List<ResultRow> {
    /**
     * Only the "income" parameter is read, and a missing income is treated as 0.
     */
    override fun invoke(ctx: Context, p: Map<String, Double?>): List<ResultRow> {
        val result = WithholdingIncomeCalculator.calculate(
            type = WithholdingIncomeType.ROYALTY,
            income = p["income"] ?: 0.0,
        )
        // The rate row is a fixed localized string, not a value read from the result. Changing the
        // rate in the calculator would therefore not change this label.
        return listOf(
            ResultRow(ctx.getString(R.string.result_tax_amount), ToolRegistry.yuan(result.tax), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_net_amount), ToolRegistry.yuan(result.netIncome), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_expense), ToolRegistry.yuan(result.expenseDeducted)),
            ResultRow(ctx.getString(R.string.result_tax_base), ToolRegistry.yuan(result.taxableIncome)),
            ResultRow(ctx.getString(R.string.result_rate), ctx.getString(R.string.result_flat_rate_20)),
            ResultRow(ctx.getString(R.string.result_annual_included), ToolRegistry.yuan(result.annualIncluded)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_royalty), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION),
        )
    }
}
