/*
 * Applies a flat 20% tax to incidental and dividend income, with both going through one shared
 * helper.
 */
package com.lornera.taxcalchelper.tax

/** 偶然所得、利息股息红利所得：以每次收入额为应纳税所得额，税率 20%。 */
object FlatRateIncomeCalculator {

    private const val RATE = 0.20

    fun incidentalIncome(income: Double): FlatRateIncomeResult = flat(income)

    fun dividendIncome(income: Double): FlatRateIncomeResult = flat(income)

    private fun flat(income: Double): FlatRateIncomeResult {
        // Negative income is taxed as 0. Its netIncome keeps the negative value.
        val tax = Money.round(income.coerceAtLeast(0.0) * RATE)
        return FlatRateIncomeResult(tax = tax, netIncome = Money.round(income - tax), rate = RATE)
    }
}
