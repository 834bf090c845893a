package com.lornera.taxcalchelper.tax

/** 专项附加扣除录入。 */
data class DeductionInput(
    val childCount: Int = 0,          // 子女教育 2000/人/月
    val infantCount: Int = 0,         // 婴幼儿照护 2000/人/月
    val educationAcademic: Boolean = false,    // 学历继续教育 400/月
    val educationCertificate: Boolean = false, // 职业资格证书 3600/年 (annual only)
    val housingLoan: Boolean = false, // 住房贷款利息 1000/月
    val rentTier: RentTier? = null,   // 住房租金 by tier, null = none
    val elderly: Boolean = false,     // 赡养老人
    val elderlySole: Boolean = true,  // 独生子女 3000/月; else shared: elderlyShare, at most 1500
    val elderlyShare: Double = 1500.0,
    val medicalExpense: Double = 0.0, // 大病医疗: self-paid amount a year; deduction = clamp(x-15000, 0, 80000), annual only
)
