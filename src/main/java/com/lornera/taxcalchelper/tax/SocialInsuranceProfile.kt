package com.lornera.taxcalchelper.tax

/** 一个险种的个人 / 单位缴费比例（小数，0.08 = 8%）。 */
data class ContributionRate(val personal: Double, val employer: Double)

/**
 * 城市社保公积金参数：缴费基数上下限（元/月）与各险种比例。
 * 公积金与社保按同一基数计算（简化）。
 */
data class SocialInsuranceProfile(
    val cityName: String,
    val baseLower: Double,
    val baseUpper: Double,
    val pension: ContributionRate,
    val medical: ContributionRate,
    val unemployment: ContributionRate,
    val housingFund: ContributionRate,
)
