/*
 * Computes per-payment withholding for labor, manuscript and royalty income. It subtracts the
 * expense allowance, scales manuscript income by 70%, picks a bracket and applies rate minus quick
 * deduction. Only labor income uses the three-level LABOR table; the other two types use the flat
 * 20% bracket. The result also carries the amount counted toward annual comprehensive income.
 */
package com.lornera.taxcalchelper.tax

/**
 * 劳务报酬、稿酬、特许权使用费的预扣预缴。
 *
 * - 减除费用：每次收入不超过 4000 元减 800 元，超过 4000 元减 20%；
 * - 劳务报酬：三级预扣率 20% / 30% / 40%（速算扣除数 0 / 2000 / 7000）；
 * - 稿酬：应纳税所得额减按 70% 计算，税率 20%；
 * - 特许权使用费：税率 20%。
 */
object WithholdingIncomeCalculator {

    /** 劳务报酬预扣率表（按次应纳税所得额）。 */
    private val LABOR = TaxBracketTable(listOf(
        TaxBracket(20000.0, 0.20, 0.0),
        TaxBracket(50000.0, 0.30, 2000.0),
        TaxBracket(Double.POSITIVE_INFINITY, 0.40, 7000.0),
    ))

    private val FLAT_20 = TaxBracket(Double.POSITIVE_INFINITY, 0.20, 0.0)

    fun calculate(type: WithholdingIncomeType, income: Double): WithholdingIncomeResult {
        // Example: an income of 3000 deducts 800 and 30000 deducts 6000. A negative income deducts
        // 0, and 500 deducts 500, so its taxable income becomes 0.
        val expense = Money.round(if (income <= 4000.0) minOf(800.0, income).coerceAtLeast(0.0) else income * 0.2)
        val afterExpense = (income - expense).coerceAtLeast(0.0)
        val taxable = Money.round(if (type == WithholdingIncomeType.MANUSCRIPT) afterExpense * 0.7 else afterExpense)
        // Labor example: 30000 gives taxable 24000, which falls in the 30% bracket, so the tax is
        // 24000 × 0.30 − 2000 = 5200.
        val bracket = if (type == WithholdingIncomeType.LABOR) LABOR.bracketOf(taxable) else FLAT_20
        // Tax is 0 when taxable income is 0, so netIncome then equals income, even a negative one.
        val tax = if (taxable > 0.0) Money.round(taxable * bracket.rate - bracket.quickDeduction) else 0.0
        // 年度汇算时收入额：劳务、特许权 × 80%，稿酬 × 80% × 70%
        val included = income.coerceAtLeast(0.0) * if (type == WithholdingIncomeType.MANUSCRIPT) 0.56 else 0.8
        return WithholdingIncomeResult(
            tax = tax,
            netIncome = Money.round(income - tax),
            expenseDeducted = expense,
            taxableIncome = taxable,
            bracket = bracket,
            annualIncluded = Money.round(included),
        )
    }
}
