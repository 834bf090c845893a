package com.lornera.taxcalchelper.tax

/**
 * 累计预扣法结果（第 monthIndex 个月）。
 *
 * @property taxThisMonth 本月预扣税额 = 累计税额(n) − 累计税额(n−1)
 * @property taxCumulative 截至本月累计预扣税额
 * @property taxableCumulative 截至本月累计应纳税所得额
 * @property netIncome 本月实发 = 工资 − 社保公积金 − 本月税额
 * @property bracket 累计应纳税所得额所在的年度税率档
 * @property effectiveRate 本月税额 / 月工资（工资为 0 时为 0）
 */
data class SalaryResult(
    val taxThisMonth: Double,
    val taxCumulative: Double,
    val taxableCumulative: Double,
    val netIncome: Double,
    val bracket: TaxBracket,
    val effectiveRate: Double,
)
