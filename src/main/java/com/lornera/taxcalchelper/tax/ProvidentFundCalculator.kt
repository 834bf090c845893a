/*
 * Works out how much can be withdrawn from a provident fund account. A full withdrawal returns the
 * whole non-negative balance as a lump sum. A rent withdrawal multiplies a city monthly limit,
 * capped at the balance, by an estimated count of paid months, and caps the total at the balance.
 */
package com.lornera.taxcalchelper.tax

import com.lornera.taxcalchelper.R

/**
 * 公积金计算。
 *
 * - 租房提取：月额度按城市（[RENT_MONTHLY_LIMITS]，默认 2000，且不超过余额）× 估算已缴期数
 *   （缴存余额 / 月缴存额，至少 1），总额不超过余额。
 * - 销户提取：直接返回账户总余额。
 */
object ProvidentFundCalculator {
    /**
     * Used for any city name not found in RENT_MONTHLY_LIMITS.
     */
    const val DEFAULT_RENT_MONTHLY_LIMIT = 2000.0

    /** 缺少月缴存额时的默认估算月数。 */
    private const val DEFAULT_ESTIMATED_MONTHS = 12

    /** 城市租房提取月额度。 */
    val RENT_MONTHLY_LIMITS: Map<String, Double> = mapOf(
        "北京" to 1500.0,
        "上海" to 2000.0,
        "深圳" to 2000.0,
        "广州" to 2000.0,
        "杭州" to 2000.0,
    )

    /**
     * 计算可提取额度。
     *
     * @param input 账户余额与月缴存额等。
     * @param cityName 租房所在城市（决定月额度）。
     * @return [ProvidentFundResult]。
     */
    fun calculate(
        input: ProvidentFundInput,
        cityName: String,
    ): ProvidentFundResult {
        // A negative balance becomes 0, so every amount derived below is also non-negative.
        val balance = input.accountBalance.coerceAtLeast(0.0)
        val monthlyLimit = RENT_MONTHLY_LIMITS[cityName] ?: DEFAULT_RENT_MONTHLY_LIMIT

        if (input.scenario.fullWithdrawal) {
            return ProvidentFundResult(
                withdrawable = balance,
                lumpSum = balance,
                monthlyQuota = 0.0,
                noteRes = R.string.result_note_fund_full,
            )
        }

        // 租房提取额度 = m × 月额度（m=估算已缴期数），总额不超过余额
        val monthlyQuota = minOf(monthlyLimit, balance)
        // For example, a balance of 10000 and a deposit of 3000 give 3 periods, so 3 × 2000 =
        // 6000. A balance of 1000 gives 0, which is raised to 1.
        val periods = if (input.monthlyDeposit > 0.0) {
            (balance / input.monthlyDeposit).toInt().coerceAtLeast(1)
        } else {
            // For example, a Beijing balance of 5000 gives 12 × 1500 = 18000, which is capped to
            // 5000.
            DEFAULT_ESTIMATED_MONTHS
        }
        val withdrawable = minOf(balance, periods * monthlyQuota)

        return ProvidentFundResult(
            withdrawable = withdrawable,
            lumpSum = 0.0,
            monthlyQuota = monthlyQuota,
            noteRes = R.string.result_note_fund_rent,
            noteArg = monthlyQuota,
        )
    }
}
