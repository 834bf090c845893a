/*
 * Runs the individual income tax computations on top of TaxTables and Money. Monthly withholding
 * computes cumulative taxable income for n and n−1 months and takes the difference of their table
 * taxes. The net-to-gross reverse calculation repeatedly calls that withholding method while
 * searching over cents. The annual settlement and the bonus comparison are standalone calculations
 * on the annual table.
 */
package com.lornera.taxcalchelper.tax

/**
 * 综合所得：工资薪金累计预扣、实发倒推、年度汇算、年终奖计税方式比较。
 *
 * 累计预扣法（第 n 个月）：
 *   累计应纳税所得额 = n × (工资 − 5000 − 社保公积金 − 专项附加扣除)，不小于 0
 *   累计税额按年度税率表计算，本月税额 = 累计税额(n) − 累计税额(n−1)
 */
object ComprehensiveIncomeCalculator {

    /** 每月基本减除费用。 */
    const val MONTHLY_BASIC = 5000.0

    /** 每年基本减除费用。 */
    const val ANNUAL_BASIC = 60000.0

    /**
     * monthIndex drives both cumulative totals. Month 1 compares against 0 months, and month 12
     * against 11.
     */
    fun cumulativeWithholding(input: SalaryInput): SalaryResult {
        val n = input.monthIndex
        val taxable = cumulativeTaxable(input, n)
        val taxCumulative = TaxTables.ANNUAL.tax(taxable)
        // This month's tax is the difference of two cumulative table taxes, so moving into a
        // higher bracket shows up only in the months after the crossing.
        val taxThisMonth = Money.round(taxCumulative - TaxTables.ANNUAL.tax(cumulativeTaxable(input, n - 1)))
        return SalaryResult(
            taxThisMonth = taxThisMonth,
            taxCumulative = taxCumulative,
            taxableCumulative = taxable,
            netIncome = Money.round(input.monthly - input.monthlyInsurance - taxThisMonth),
            bracket = TaxTables.ANNUAL.bracketOf(taxable),
            effectiveRate = if (input.monthly > 0.0) taxThisMonth / input.monthly else 0.0,
        )
    }

    /**
     * Months are floored at 0, so the n−1 call for month 0 or 1 yields 0 taxable. For example,
     * salary 15000 with 2000 insurance and no deductions gives 8000 per month, which is 24000
     * cumulative in month 3.
     */
    private fun cumulativeTaxable(input: SalaryInput, months: Int): Double =
        Money.round(months.coerceAtLeast(0) * (input.monthly - MONTHLY_BASIC - input.monthlyInsurance - input.monthlySpecial))
            .coerceAtLeast(0.0)

    /**
     * 由第 [monthIndex] 个月的目标实发反推税前月薪：按分二分查找，
     * 返回本月实发不低于目标的最小税前工资。
     */
    fun reverseFromNetSalary(
        netSalaryMonthly: Double,
        monthIndex: Int,
        monthlyInsurance: Double,
        monthlySpecialDeduction: Double,
    ): Double {
        // The search runs over whole cents, so the bisection ends on an exact amount instead of a
        // floating-point interval.
        fun net(cents: Long): Double = cumulativeWithholding(
            SalaryInput(cents / 100.0, monthIndex, monthlyInsurance, monthlySpecialDeduction)
        ).netIncome

        var lo = 0L
        // The starting upper bound is twice (target + insurance + 10000), in cents. A target of
        // 10000 with 2000 insurance starts at 4400000 cents, which is 44000 yuan.
        var hi = Math.round((netSalaryMonthly.coerceAtLeast(0.0) + monthlyInsurance + 10000.0) * 200)
        // Doubles the bound until its net reaches the target. The search needs net pay not to fall
        // as gross pay rises.
        while (net(hi) < netSalaryMonthly) hi *= 2
        // Invariant: net(hi) is always at least the target, and every value below lo falls short.
        // The loop stops when the two meet at the smallest such cent.
        while (lo < hi) {
            val mid = (lo + hi) / 2
            if (net(mid) >= netSalaryMonthly) hi = mid else lo = mid + 1
        }
        return lo / 100.0
    }

    /** 年度汇算：劳务报酬、特许权使用费按 80%，稿酬按 56% 并入；基本减除 60000。 */
    fun annualSettlement(input: SettlementInput): SettlementResult {
        // Labor and royalty income count at 80% and manuscript income at 56%. So 10000 of labor
        // income adds 8000.
        val totalIncome = Money.round(
            input.annualIncome + input.laborIncome * 0.8 + input.manuscriptIncome * 0.56 + input.royaltyIncome * 0.8
        )
        val deductions = Money.round(
            ANNUAL_BASIC + input.annualSocialInsurance + input.annualSpecialDeduction +
                input.otherDeduction + input.donation
        )
        // Deductions larger than income leave 0 taxable rather than a negative amount.
        val taxable = (totalIncome - deductions).coerceAtLeast(0.0)
        val taxPayable = TaxTables.ANNUAL.tax(taxable)
        // A positive value means prepaid tax exceeds what is due, which is a refund. A negative
        // value is the amount still owed.
        val refundOrPay = Money.round(input.prepaidTaxTotal - taxPayable)
        return SettlementResult(
            totalIncome = totalIncome,
            deductions = deductions,
            taxableIncome = Money.round(taxable),
            taxPayable = taxPayable,
            refundOrPay = refundOrPay,
            refund = refundOrPay.coerceAtLeast(0.0),
            additionalTax = (-refundOrPay).coerceAtLeast(0.0),
        )
    }

    /**
     * 年终奖：单独计税（奖金/12 查月度表）与并入综合所得
     * （其他收入 − 60000 − 社保 − 专项附加 再加奖金）比较，两边都只算奖金部分的税与税后。
     */
    fun compareAnnualBonus(input: BonusInput): BonusResult {
        val bonus = input.bonusAmount
        // The rate and quick deduction come from the monthly table at bonus/12. A 36000 bonus is
        // looked up at 3000.
        val standaloneBracket = TaxTables.MONTHLY.bracketOf(bonus / 12.0)
        // A zero or negative bonus has no standalone tax. The result is also floored at 0 after
        // the quick deduction is subtracted.
        val standaloneTax = if (bonus > 0.0) {
            Money.round(bonus * standaloneBracket.rate - standaloneBracket.quickDeduction).coerceAtLeast(0.0)
        } else {
            0.0
        }
        // This is the taxable income without the bonus. It is not clamped here, so a negative
        // value is passed straight to TaxTables.ANNUAL.tax.
        val baseTaxable = input.otherAnnualIncome - ANNUAL_BASIC -
            input.annualSocialInsurance - input.annualSpecialDeduction
        // The merged tax is only the extra tax the bonus adds on top of the base taxable income.
        val mergedTax = Money.round(TaxTables.ANNUAL.tax(baseTaxable + bonus) - TaxTables.ANNUAL.tax(baseTaxable))
        val standaloneNet = Money.round(bonus - standaloneTax)
        val mergedNet = Money.round(bonus - mergedTax)
        return BonusResult(
            standaloneTax = standaloneTax,
            standaloneNet = standaloneNet,
            standaloneBracket = standaloneBracket,
            mergedTax = mergedTax,
            mergedNet = mergedNet,
            mergedMinusStandalone = Money.round(mergedNet - standaloneNet),
            recommended = if (mergedNet > standaloneNet) MergeChoice.MERGED else MergeChoice.STANDALONE,
        )
    }
}
