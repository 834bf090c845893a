/*
 * Computes business-income tax by taking income minus cost as the taxable amount and looking up
 * the BUSINESS table for both the tax and the bracket.
 */
package com.lornera.taxcalchelper.tax

/** 经营所得：应纳税所得额 = 收入 − 成本费用，按经营所得五级税率表计税。 */
object BusinessIncomeCalculator {

    fun calculate(income: Double, cost: Double): BusinessIncomeResult {
        // Taxable income is clamped at 0, but netIncome below uses the unclamped difference. A
        // loss, such as income 1000 with cost 3000, gives net −2000.
        val taxable = Money.round(income - cost).coerceAtLeast(0.0)
        val tax = TaxTables.BUSINESS.tax(taxable)
        return BusinessIncomeResult(
            tax = tax,
            netIncome = Money.round(income - cost - tax),
            grossIncome = income,
            cost = cost,
            taxableIncome = taxable,
            bracket = TaxTables.BUSINESS.bracketOf(taxable),
        )
    }
}
