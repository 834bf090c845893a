/*
 * Computes deposit interest with either simple or monthly-compounded interest and rounds the
 * totals to cents.
 */
package com.lornera.taxcalchelper.tax

import kotlin.math.pow

/** 存款利息：单利 = 本金 × 年利率 × 月数/12；复利按月计息 = 本金 × (1 + 年利率/12)^月数 − 本金。 */
object DepositCalculator {

    fun calculate(input: DepositInput): DepositResult {
        // A negative rate is treated as 0, and the percent is turned into a fraction. So 2.6
        // becomes 0.026.
        val rate = input.ratePercent.coerceAtLeast(0.0) / 100.0
        val interest = if (input.compound) {
            // Compounds at a twelfth of the annual rate each month over input.months.
            input.principal * ((1 + rate / 12).pow(input.months) - 1)
        } else {
            input.principal * rate * input.months / 12.0
        }
        return DepositResult(
            totalAmount = Money.round(input.principal + interest),
            interest = Money.round(interest),
            effectiveRate = if (input.principal > 0.0) interest / input.principal else 0.0,
        )
    }
}
