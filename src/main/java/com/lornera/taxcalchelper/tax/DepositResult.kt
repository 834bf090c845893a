package com.lornera.taxcalchelper.tax

/**
 * 存款结果。
 *
 * @property totalAmount 到期本息合计
 * @property effectiveRate 存期内实际收益率 = 利息 / 本金（不年化）
 */
data class DepositResult(
    val totalAmount: Double,
    val interest: Double,
    val effectiveRate: Double,
)
