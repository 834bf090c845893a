package com.lornera.taxcalchelper.tax

/**
 * 年度汇算结果。
 *
 * @property totalIncome 综合所得收入额（劳务/特许权 × 80%，稿酬 × 56%）
 * @property deductions 60000 + 社保 + 专项附加 + 其他扣除 + 捐赠
 * @property taxableIncome 应纳税所得额（不小于 0）
 * @property taxPayable 全年应纳税额
 * @property refundOrPay 已预缴 − 应纳税额：正数应退，负数应补
 * @property refund 应退税额（refundOrPay 的正数部分）
 * @property additionalTax 应补税额（−refundOrPay 的正数部分）
 */
data class SettlementResult(
    val totalIncome: Double,
    val deductions: Double,
    val taxableIncome: Double,
    val taxPayable: Double,
    val refundOrPay: Double,
    val refund: Double,
    val additionalTax: Double,
)
