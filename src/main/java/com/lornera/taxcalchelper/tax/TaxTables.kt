/*
 * Holds three progressive rate tables as shared TaxBracketTable constants: an annual table, a
 * monthly table for the separately taxed bonus, and a business-income table. Brackets are listed
 * by ascending upper limit, and bracketOf relies on that order because it takes the first bracket
 * whose limit is not below the amount. In each table, tax = amount × rate − quick deduction. For
 * example, ANNUAL.tax(50000) picks the 10% bracket and gives 50000 × 0.10 − 2520 = 2480, the same
 * as 36000 × 3% + 14000 × 10%.
 */
package com.lornera.taxcalchelper.tax

/** 个人所得税税率表（2019 年起施行）。 */
object TaxTables {
    /**
     * An infinite upper limit on the last bracket means bracketOf finds a match for every finite
     * amount, however large.
     */
    private const val ABOVE = Double.POSITIVE_INFINITY

    /** 综合所得年度税率表（预扣预缴累计口径、年度汇算、年终奖并入）。 */
    val ANNUAL = TaxBracketTable(listOf(
        TaxBracket(36000.0, 0.03, 0.0),
        TaxBracket(144000.0, 0.10, 2520.0),
        TaxBracket(300000.0, 0.20, 16920.0),
        TaxBracket(420000.0, 0.25, 31920.0),
        TaxBracket(660000.0, 0.30, 52920.0),
        TaxBracket(960000.0, 0.35, 85920.0),
        TaxBracket(ABOVE, 0.45, 181920.0),
    ))

    /** 按月换算税率表：年终奖单独计税时以 奖金 / 12 确定档位。 */
    val MONTHLY = TaxBracketTable(listOf(
        TaxBracket(3000.0, 0.03, 0.0),
        TaxBracket(12000.0, 0.10, 210.0),
        TaxBracket(25000.0, 0.20, 1410.0),
        TaxBracket(35000.0, 0.25, 2660.0),
        TaxBracket(55000.0, 0.30, 4410.0),
        TaxBracket(80000.0, 0.35, 7160.0),
        TaxBracket(ABOVE, 0.45, 15160.0),
    ))

    /** 经营所得税率表。 */
    val BUSINESS = TaxBracketTable(listOf(
        TaxBracket(30000.0, 0.05, 0.0),
        TaxBracket(90000.0, 0.10, 1500.0),
        TaxBracket(300000.0, 0.20, 10500.0),
        TaxBracket(500000.0, 0.30, 40500.0),
        TaxBracket(ABOVE, 0.35, 65500.0),
    ))
}
