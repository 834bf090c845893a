/*
 * Estimates the monthly basic pension from the average contribution base and the months
 * contributed, and formats it into result rows. The retirement age is only echoed for display and
 * does not enter the amount. The personal-account part of the pension is not included.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money

// ---- 退休金估算（退休年龄 / 缴费年限 / 平均缴费基数）----

/**
 * 退休金估算：基础养老金简化公式
 *   月基础养老金 = (平均缴费基数 × 2) ÷ 2 × 缴费年限 × 1%
 *
 * 这里只算"基础养老金"部分，不含个人账户养老金。
 */
internal object RetirementPensionTool : (Context, Map<String, Double?>) -> List<ResultRow> {
    /**
     * A missing base gives zero for both the monthly and the annual amount.
     */
    override fun invoke(ctx: Context, p: Map<String, Double?>): List<ResultRow> {
        val retireAge = p["age"] ?: 60.0
        val pensionBase = p["pension_base"] ?: 0.0
        // Negative month counts are clamped to 0 before the conversion to years, so 180 months
        // becomes 15.0 years.
        val yearsServed = (p["months_served"] ?: 0.0).coerceAtLeast(0.0) / 12.0
        // 简化公式（仅作参考）：
        val basicMonthly = (pensionBase * 2 / 2) * yearsServed * 0.01
        // The annual row is twelve times the monthly figure, for example 1200 × 12 = 14400. The
        // years row is rounded with Money.round only for display.
        return listOf(
            ResultRow(ctx.getString(R.string.result_pension_monthly), ToolRegistry.yuan(basicMonthly), RowStyle.HIGHLIGHT),
            ResultRow(ctx.getString(R.string.result_pension_annual), ToolRegistry.yuan(basicMonthly * 12), RowStyle.POSITIVE),
            ResultRow(ctx.getString(R.string.result_retire_age), ctx.getString(R.string.result_age_label, Money.format(retireAge))),
            ResultRow(ctx.getString(R.string.result_years_served), ctx.getString(R.string.result_years_label, Money.format(Money.round(yearsServed)))),
            ResultRow(ctx.getString(R.string.result_pension_base), ToolRegistry.yuan(pensionBase)),
            ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_pension), RowStyle.CAPTION),
            ResultRow(ctx.getString(R.string.result_disclaimer), ctx.getString(R.string.common_disclaimer), RowStyle.CAPTION),
        )
    }
}
