/*
 * Builds display rows for the annual, monthly and business bracket tables, giving each a
 * highlighted heading row. A policy end row and a caption-styled disclaimer follow.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.TaxBracketTable
import com.lornera.taxcalchelper.tax.TaxTables

object RateTableRows {

    /**
     * The order matters: a ResultRow carries no grouping, so each heading must come directly
     * before its table's brackets.
     */
    fun all(context: Context): List<ResultRow> = buildList {
        val rows = this
        rows += ResultRow(
            context.getString(R.string.result_rate_table_annual),
            context.getString(R.string.result_rate_progressive),
            RowStyle.HIGHLIGHT
        )
        rows += brackets(context, TaxTables.ANNUAL)
        rows += ResultRow(
            context.getString(R.string.result_rate_table_monthly),
            context.getString(R.string.result_rate_bonus_desc),
            RowStyle.HIGHLIGHT
        )
        rows += brackets(context, TaxTables.MONTHLY)
        rows += ResultRow(
            context.getString(R.string.result_rate_table_business),
            context.getString(R.string.result_rate_business_desc),
            RowStyle.HIGHLIGHT
        )
        rows += brackets(context, TaxTables.BUSINESS)
        rows += ResultRow(
            context.getString(R.string.result_policy_end),
            context.getString(R.string.result_policy_end_value, "2027-12-31")
        )
        rows += ResultRow(
            context.getString(R.string.result_disclaimer),
            context.getString(R.string.common_disclaimer),
            RowStyle.CAPTION
        )
    }

    /**
     * Emits one row per bracket, in table order. A bracket's lower bound is the previous bracket's
     * upper limit, so the ranges only read correctly if the brackets ascend.
     */
    fun brackets(context: Context, table: TaxBracketTable): List<ResultRow> =
        table.brackets.mapIndexed { index, bracket ->
            val range = if (index == 0) {
                // The first bracket has no lower bound, so its template takes only the upper limit
                // and the quick deduction.
                context.getString(R.string.result_rate_range_first, yuan(bracket.upper), yuan(bracket.quickDeduction))
            } else {
                // At index 2, for example, the range runs from brackets[1].upper to
                // brackets[2].upper and shows bracket 2's quick deduction.
                context.getString(
                    R.string.result_rate_range_next,
                    yuan(table.brackets[index - 1].upper),
                    yuan(bracket.upper),
                    yuan(bracket.quickDeduction)
                )
            }
            ResultRow(
                context.getString(R.string.result_rate_item, percent(bracket.rate)),
                range
            )
        }

    /**
     * Prepends ¥ to the output of Money.format.
     */
    private fun yuan(value: Double): String = "¥" + Money.format(value)
    private fun percent(rate: Double): String = Money.formatPercent(rate)
}
