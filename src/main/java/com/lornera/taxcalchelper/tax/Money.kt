/*
 * Rounds half-up to cents and formats amounts and percentages with grouping commas and at most two
 * decimals.
 */
package com.lornera.taxcalchelper.tax

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** 金额工具：四舍五入到分，千分位格式化（末尾的 0 省略）。 */
object Money {

    /** 四舍五入到分（half-up）；无穷大（最高税率档上限）原样返回。 */
    fun round(value: Double): Double =
        if (value.isFinite()) BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toDouble() + 0.0 else value

    /** 千分位、最多两位小数，例如 1234.5 → "1,234.5"，1000 → "1,000"。 */
    fun format(value: Double): String = formatter().format(round(value))

    /** 小数比例转百分数，例如 0.03 → "3%"。 */
    fun formatPercent(fraction: Double): String = formatPercentValue(fraction * 100.0)

    /** 百分数直接加 %，例如 7.0 → "7%"，3.25 → "3.25%"。 */
    fun formatPercentValue(percent: Double): String = format(percent) + "%"

    /**
     * A new DecimalFormat is built on each call. Locale.US fixes the comma and dot, whatever the
     * device locale.
     */
    private fun formatter() = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).apply {
        // Half-up here matches round, so the value already rounded by format is not shifted again.
        roundingMode = RoundingMode.HALF_UP
    }
}
