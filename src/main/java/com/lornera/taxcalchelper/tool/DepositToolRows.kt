/*
 * Builds deposit result rows from principal, rate, term and a compound flag read from the input
 * map. DepositCalculator produces the total, interest and the rate earned over the whole term. An
 * annual rate is then derived so the two rates can be shown side by side.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.DepositCalculator
import com.lornera.taxcalchelper.tax.DepositInput
import kotlin.math.pow

internal object DepositToolRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, p: Map<String, Double>): List<ResultRow> {
        val principal = p["principal"] ?: 0.0
        // The term defaults to 12 months, is truncated to whole months and is clamped to 1..60.
        val months = (p["deposit_months"] ?: 12.0).toInt().coerceIn(1, 60)
        // Only a value that truncates to exactly 1 selects compounding; a missing key or any other
        // value means simple interest.
        val compound = (p["compound"] ?: 0.0).toInt() == 1
        // The raw deposit_rate percentage is passed here without the negative clipping applied in
        // the simple-interest branch below.
        val r = DepositCalculator.calculate(
            DepositInput(principal, p["deposit_rate"] ?: 0.0, months, compound))
        // Example for the compound branch: a term rate of 0.1 over 24 months gives 1.1^0.5 - 1,
        // about 4.88% a year.
        val annualized = if (compound) {
            // 复利口径：由存期内实际收益率，反推等效年利率
            (1 + r.effectiveRate).pow(12.0 / months) - 1
        } else {
            // 单利口径：直接取年利率（百分数转小数）
            (p["deposit_rate"] ?: 0.0).coerceAtLeast(0.0) / 100.0
        }
        // The note string is formatted with the fixed argument 5.
        return listOf(
            ResultRow(ctx.getString(R.string.result_deposit_total), ToolRegistry.yuan(r.totalAmount), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_deposit_interest), ToolRegistry.yuan(r.interest), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_deposit_principal), ToolRegistry.yuan(principal)),
            ResultRow(ctx.getString(R.string.result_deposit_months), ctx.getString(R.string.result_months_label, months)),
            ResultRow(ctx.getString(R.string.result_deposit_effective), ToolRegistry.percent(r.effectiveRate)),
            ResultRow(ctx.getString(R.string.result_deposit_annual), ToolRegistry.percent(annualized)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_deposit, 5), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION)
        )
    }
}
