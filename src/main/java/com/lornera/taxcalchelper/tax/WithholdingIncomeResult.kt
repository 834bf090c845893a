package com.lornera.taxcalchelper.tax

/**
 * 劳务报酬 / 稿酬 / 特许权使用费的预扣结果。
 *
 * @property expenseDeducted 减除费用（收入不超过 4000 减 800，否则减 20%）
 * @property taxableIncome 预扣预缴应纳税所得额（稿酬已按 70% 计）
 * @property bracket 适用税率档（稿酬、特许权使用费为 20% 单档）
 * @property annualIncluded 计入年度综合所得的收入额（劳务、特许权 80%，稿酬 56%）
 */
data class WithholdingIncomeResult(
    val tax: Double,
    val netIncome: Double,
    val expenseDeducted: Double,
    val taxableIncome: Double,
    val bracket: TaxBracket,
    val annualIncluded: Double,
)
