package com.lornera.taxcalchelper.tax

/**
 * 存款输入。
 *
 * @property ratePercent 年利率百分数（2.6 = 2.6%）
 * @property compound true 为按月复利，false 为单利
 */
data class DepositInput(
    val principal: Double,
    val ratePercent: Double,
    val months: Int,
    val compound: Boolean,
)
