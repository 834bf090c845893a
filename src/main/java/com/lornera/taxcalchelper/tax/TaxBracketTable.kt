package com.lornera.taxcalchelper.tax

/** 超额累进税率表，[brackets] 按上限升序，最后一档上限为无穷大。 */
data class TaxBracketTable(val brackets: List<TaxBracket>) {

    /** 所得额 [x] 所在的档位（"不超过"上限即属该档，如 36000 属 3% 档）。 */
    fun bracketOf(x: Double): TaxBracket = brackets.first { x <= it.upper }

    /** 应纳税额 = 所得额 × 税率 − 速算扣除数；所得额不大于 0 时为 0。 */
    fun tax(x: Double): Double {
        if (x <= 0.0) return 0.0
        val b = bracketOf(x)
        return Money.round(x * b.rate - b.quickDeduction)
    }
}
