package com.lornera.taxcalchelper.tax

/** 房贷计算结果。 */
data class MortgageResult(
    val loanAmount: Double,
    val annualRate: Double,
    val totalPeriods: Int,
    val monthlyPayment: Double,
    val totalInterest: Double,
    val totalPayment: Double,
    val firstPrincipal: Double,
    val schedule: List<Installment>,
    /** 首期标签（默认为空）。 */
    val firstPaymentLabel: String = "",
)
