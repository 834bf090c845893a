/*
 * Turns form inputs into display rows for a social insurance and housing fund estimate. It picks a
 * city profile and resolves the fund rate, then hands the calculation to
 * SocialInsuranceCalculator. The result is laid out as totals, base limits, one row per item and
 * caption notes.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator

/** 五险一金试算的计算逻辑实现。 */
internal object SocialInsuranceToolFunction : (Context, Map<String, Double>) -> List<ResultRow> {
    override fun invoke(ctx: Context, params: Map<String, Double>): List<ResultRow> {
        // The city index arrives as a Double and is truncated, so 2.9 selects profile 2; a missing
        // city means 0.
        val cityIdx = (params["city"] ?: 0.0).toInt()
        // An out-of-range index, such as 99, falls back to the first profile; this relies on
        // PROFILES being non-empty.
        val profile = SocialInsuranceCalculator.PROFILES.getOrNull(cityIdx)
            ?: SocialInsuranceCalculator.PROFILES.first()
        // 公积金比例允许自定义（未填则用城市默认）
        val fundRate = params["fund_rate"] ?: (profile.housingFund.personal * 100)
        // The rate is entered in percent and is divided by 100 here, so 12 becomes 0.12; the
        // default is multiplied by 100 beforehand, so it passes through unchanged.
        val r = SocialInsuranceCalculator.calculate(
            salary = params["salary"] ?: 0.0,
            profile = profile,
            housingFundRateOverride = fundRate / 100.0,
        )
        val rows = mutableListOf<ResultRow>()
        rows.add(ResultRow(ctx.getString(R.string.result_social_personal), ToolRegistry.yuan(r.personalTotal), RowStyle.HIGHLIGHT))
        rows.add(ResultRow(ctx.getString(R.string.result_social_employer), ToolRegistry.yuan(r.employerTotal)))
        rows.add(ResultRow(ctx.getString(R.string.result_social_total), ToolRegistry.yuan(r.total), RowStyle.POSITIVE))
        rows.add(ResultRow(ctx.getString(R.string.result_social_base), ToolRegistry.yuan(r.base)))
        rows.add(ResultRow(ctx.getString(R.string.result_social_base_lower), ToolRegistry.yuan(profile.baseLower)))
        rows.add(ResultRow(ctx.getString(R.string.result_social_base_upper), ToolRegistry.yuan(profile.baseUpper)))
        // Each item row shows its personal amount, then its employer amount, through one format
        // string.
        r.items.forEach { item ->
            rows.add(
                ResultRow(
                    ctx.getString(item.nameRes),
                    ctx.getString(R.string.result_social_item, ToolRegistry.yuan(item.personalAmount), ToolRegistry.yuan(item.employerAmount)),
                )
            )
        }
        // 缴费基数小于输入的原始薪资时提示基数已被限制
        val inputSalary = params["salary"] ?: 0.0
        if (r.base < inputSalary) {
            rows.add(
                ResultRow(
                    ctx.getString(R.string.result_note),
                    ctx.getString(R.string.result_note_social_base_clamp, ToolRegistry.yuan(profile.baseUpper)),
                    RowStyle.CAPTION
                )
            )
        }
        // The general note and the disclaimer always close the list, after the optional clamp
        // note.
        rows.add(ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_social), RowStyle.CAPTION))
        rows.add(ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION))
        return rows
    }
}
