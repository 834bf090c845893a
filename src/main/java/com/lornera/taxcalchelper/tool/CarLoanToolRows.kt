/*
 * Computes car loan figures and renders them as result rows. The annual rate is turned into a
 * monthly rate and the term is clamped. MortgageCalculator.equalPayment then supplies the level
 * monthly payment, from which total interest and total cost are derived.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.MortgageCalculator

internal object CarLoanToolRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, p: Map<String, Double>): List<ResultRow> {
        val principal = p["principal"] ?: 0.0
        // loan_rate is an annual percentage; negatives become 0, then it is divided by 100 and by
        // 12, so 6 gives 0.005 per month.
        val rate = (p["loan_rate"] ?: 0.0).coerceAtLeast(0.0) / 100.0 / 12.0
        // The term defaults to 36 months when absent, fractions are truncated, and the result is
        // kept within 1..120, so 200 becomes 120.
        val months = (p["loan_months"] ?: 36.0).toInt().coerceIn(1, 120)
        val monthly = MortgageCalculator.equalPayment(principal, rate, months)
        // Interest is all payments minus principal, e.g. 36 payments of 3000 on 100000 give 8000;
        // the total row adds the principal back.
        val interest = Money.round(months * monthly - principal)
        return listOf(
            ResultRow(ctx.getString(R.string.result_car_monthly), ToolRegistry.yuan(monthly), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_car_interest), ToolRegistry.yuan(interest), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_car_total), ToolRegistry.yuan(interest + principal)),
            ResultRow(ctx.getString(R.string.result_car_principal), ToolRegistry.yuan(principal)),
            ResultRow(ctx.getString(R.string.result_car_periods), ctx.getString(R.string.result_months_label, months)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_car), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION)
        )
    }
}
