package com.lornera.taxcalchelper.tax

/**
 * 经营所得结果。
 *
 * @property taxableIncome 收入 − 成本费用（不小于 0）
 * @property netIncome 收入 − 成本费用 − 税额
 */
data class BusinessIncomeResult(
    val tax: Double,
    val netIncome: Double,
    val grossIncome: Double,
    val cost: Double,
    val taxableIncome: Double,
    val bracket: TaxBracket,
)
