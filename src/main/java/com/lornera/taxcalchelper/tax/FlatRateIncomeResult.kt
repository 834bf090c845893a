package com.lornera.taxcalchelper.tax

/** 比例税率所得（偶然所得、股息红利）的结果。 */
data class FlatRateIncomeResult(
    val tax: Double,
    val netIncome: Double,
    val rate: Double,
)
