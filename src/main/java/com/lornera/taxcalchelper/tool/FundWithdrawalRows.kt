/*
 * Builds the result rows for a provident fund withdrawal. It turns the scenario and city indices
 * in the numeric parameter map into a FundWithdrawalScenario and a city name, then runs
 * ProvidentFundCalculator once with the balance and monthly deposit. It shows the withdrawable
 * amount, either a lump sum or a monthly quota, the echoed inputs and two caption rows.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.FundWithdrawalScenario
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.ProvidentFundCalculator
import com.lornera.taxcalchelper.tax.ProvidentFundInput
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator

/** 公积金提取：按提取场景与城市计算可提取金额。 */
internal object FundWithdrawalRows : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, params: Map<String, Double>): List<ResultRow> {
        // Parameters arrive as doubles, so the index is truncated with toInt, and 2.9 selects
        // entry 2. An index outside the enum, including a negative one, falls back to RENT.
        val scenario = FundWithdrawalScenario.values()
            .getOrNull((params["fund_scenario"] ?: 0.0).toInt())
            ?: FundWithdrawalScenario.RENT
        // The city index is resolved the same way, and only the profile's name is used. A missing
        // or out-of-range index takes the first profile's name.
        val cityName = SocialInsuranceCalculator.PROFILES
            .getOrNull((params["city"] ?: 0.0).toInt())?.cityName
            ?: SocialInsuranceCalculator.PROFILES.first().cityName

        val r = ProvidentFundCalculator.calculate(
            ProvidentFundInput(
                accountBalance = params["fund_balance"] ?: 0.0,
                monthlyDeposit = params["fund_monthly"] ?: 0.0,
                scenario = scenario,
            ),
            cityName,
        )
        return buildList {
            add(ResultRow(ctx.getString(R.string.result_fund_withdrawable),
                ToolRegistry.yuan(r.withdrawable), RowStyle.HIGHLIGHT))
            // Exactly one of the two rows appears. A positive lump sum wins; otherwise the quota
            // row is shown, even when it is zero.
            if (r.lumpSum > 0.0) {
                add(ResultRow(ctx.getString(R.string.result_fund_lump),
                    ToolRegistry.yuan(r.lumpSum), RowStyle.POSITIVE))
            } else {
                add(ResultRow(ctx.getString(R.string.result_fund_quota),
                    ToolRegistry.yuan(r.monthlyQuota), RowStyle.POSITIVE))
            }
            // This row echoes the raw input balance, not a value from the calculation result.
            add(ResultRow(ctx.getString(R.string.result_fund_balance),
                ToolRegistry.yuan(params["fund_balance"] ?: 0.0)))
            add(ResultRow(ctx.getString(R.string.result_fund_scenario), ctx.getString(scenario.nameRes)))
            add(ResultRow(ctx.getString(R.string.result_city), cityName))
            add(ResultRow(ctx.getString(R.string.result_note),
                ctx.getString(r.noteRes, Money.format(r.noteArg)), RowStyle.CAPTION))
            add(ResultRow(ctx.getString(R.string.result_disclaimer),
                ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION))
        }
    }
}
