/*
 * Estimates monthly social insurance and housing fund contributions. calculate clamps the salary
 * into the city's contribution base range, then applies the personal and employer rates for
 * pension, medical, unemployment and housing fund, and rounds each amount to cents. The totals add
 * up those rounded items. PROFILES supplies both the city parameters and the city list order, and
 * CalcPrefs falls back to its first entry.
 */
package com.lornera.taxcalchelper.tax

import com.lornera.taxcalchelper.R

/**
 * 五险一金试算：缴费基数 = 月工资截取到城市上下限之间，
 * 各险种月缴额 = 基数 × 比例（个人 / 单位分别计算，四舍五入到分）。
 */
object SocialInsuranceCalculator {

    /**
     * 城市参数（2024 年度缴费基数，比例取常见口径；公积金取各地常用比例，可由调用方覆盖）。
     * 顺序即城市下拉的顺序。
     */
    val PROFILES: List<SocialInsuranceProfile> = listOf(
        SocialInsuranceProfile(
            "北京", 6821.0, 35283.0,
            pension = ContributionRate(0.08, 0.16),
            medical = ContributionRate(0.02, 0.098),
            unemployment = ContributionRate(0.005, 0.005),
            housingFund = ContributionRate(0.12, 0.12),
        ),
        SocialInsuranceProfile(
            "上海", 7384.0, 36921.0,
            pension = ContributionRate(0.08, 0.16),
            medical = ContributionRate(0.02, 0.10),
            unemployment = ContributionRate(0.005, 0.005),
            housingFund = ContributionRate(0.07, 0.07),
        ),
        SocialInsuranceProfile(
            "深圳", 2360.0, 27501.0,
            pension = ContributionRate(0.08, 0.16),
            medical = ContributionRate(0.02, 0.05),
            unemployment = ContributionRate(0.003, 0.007),
            housingFund = ContributionRate(0.05, 0.05),
        ),
        SocialInsuranceProfile(
            "广州", 5284.0, 27501.0,
            pension = ContributionRate(0.08, 0.16),
            medical = ContributionRate(0.02, 0.055),
            unemployment = ContributionRate(0.002, 0.0032),
            housingFund = ContributionRate(0.05, 0.05),
        ),
        SocialInsuranceProfile(
            "杭州", 4462.0, 24930.0,
            pension = ContributionRate(0.08, 0.16),
            medical = ContributionRate(0.02, 0.095),
            unemployment = ContributionRate(0.005, 0.005),
            housingFund = ContributionRate(0.12, 0.12),
        ),
    )

    /**
     * @param salary 月工资
     * @param profile 城市参数
     * @param housingFundRateOverride 公积金比例（小数，个人与单位相同）；null 时用城市默认
     */
    fun calculate(
        salary: Double,
        profile: SocialInsuranceProfile,
        housingFundRateOverride: Double? = null,
    ): SocialInsuranceResult {
        // The salary is clamped to the city's base range. In Beijing, 5000 becomes a base of 6821,
        // and 40000 becomes 35283.
        val base = salary.coerceIn(profile.baseLower, profile.baseUpper)
        // An override replaces the city's housing fund rate for both the personal and employer
        // sides. The other three items keep the city rates.
        val fund = housingFundRateOverride?.let { ContributionRate(it, it) } ?: profile.housingFund
        // This list order sets the order of the items in the result.
        val items = listOf(
            R.string.result_item_pension to profile.pension,
            R.string.result_item_medical to profile.medical,
            R.string.result_item_unemployment to profile.unemployment,
            R.string.result_item_housing_fund to fund,
        ).map { (nameRes, rate) ->
            SocialInsuranceItem(nameRes, Money.round(base * rate.personal), Money.round(base * rate.employer))
        }
        // Shanghai at 10000: 800 pension + 200 medical + 50 unemployment + 700 housing fund gives
        // a personal total of 1750.
        val personal = Money.round(items.sumOf { it.personalAmount })
        val employer = Money.round(items.sumOf { it.employerAmount })
        return SocialInsuranceResult(
            personalTotal = personal,
            employerTotal = employer,
            total = Money.round(personal + employer),
            base = base,
            items = items,
        )
    }
}
