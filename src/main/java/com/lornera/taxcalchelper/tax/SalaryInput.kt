package com.lornera.taxcalchelper.tax

/**
 * 工资薪金累计预扣输入。
 *
 * @property monthly 月税前工资
 * @property monthIndex 当年第几个月（1..12）
 * @property monthlyInsurance 每月个人社保公积金
 * @property monthlySpecial 每月专项附加扣除
 */
data class SalaryInput(
    val monthly: Double,
    val monthIndex: Int,
    val monthlyInsurance: Double,
    val monthlySpecial: Double,
)
