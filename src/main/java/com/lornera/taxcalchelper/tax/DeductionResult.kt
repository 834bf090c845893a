package com.lornera.taxcalchelper.tax

/** 专项附加扣除结果：各项月额度与合计。 */
data class DeductionResult(
    val childMonthly: Double,
    val infantMonthly: Double,
    val educationMonthly: Double,
    val educationAnnualOnly: Double,
    val housingLoanMonthly: Double,
    val rentMonthly: Double,
    val elderlyMonthly: Double,
    val medicalAnnual: Double,
    val monthlyTotal: Double,   // sum of the monthly items
    val annualTotal: Double,    // monthlyTotal * 12 + educationAnnualOnly + medicalAnnual
    val conflict: Boolean,      // housing loan and rent both chosen: only the larger one counts
)
