package com.lornera.taxcalchelper.tax

/** 年终奖计税方式比较输入（全年金额）。 */
data class BonusInput(
    val bonusAmount: Double,
    /** 奖金以外的全年综合所得收入（如工资） */
    val otherAnnualIncome: Double,
    val annualSocialInsurance: Double,
    val annualSpecialDeduction: Double,
)
