package com.lornera.taxcalchelper.tax

import androidx.annotation.StringRes

/** 单个险种的月缴额。 */
data class SocialInsuranceItem(
    @StringRes val nameRes: Int,
    val personalAmount: Double,
    val employerAmount: Double,
)

/**
 * 五险一金月缴结果。
 *
 * @property base 实际缴费基数（工资按城市上下限截取）
 * @property items 养老、医疗、失业、住房公积金四项
 */
data class SocialInsuranceResult(
    val personalTotal: Double,
    val employerTotal: Double,
    val total: Double,
    val base: Double,
    val items: List<SocialInsuranceItem>,
)
