package com.lornera.taxcalchelper.tax

/** 一档税率：应纳税所得额不超过 [upper] 的部分适用 [rate]，速算扣除数 [quickDeduction]。 */
data class TaxBracket(
    val upper: Double,
    val rate: Double,
    val quickDeduction: Double,
)
