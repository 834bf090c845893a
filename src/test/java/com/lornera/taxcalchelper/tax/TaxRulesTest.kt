/*
 * Unit tests for the tax, loan, social insurance, amount-in-words, retirement and money helpers.
 * Each test runs a calculator on fixed inputs and compares the result with a value worked out by
 * hand. Doubles are compared through eq with a tolerance of 0.001 unless a test passes its own
 * tolerance.
 */
package com.lornera.taxcalchelper.tax

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** 税务规则：期望值均按 2019 年个税规则手算。 */
class TaxRulesTest {

    private fun eq(expected: Double, actual: Double) = assertEquals(expected, actual, 0.001)

    @Test
    fun cumulativeWithholdingCrossesBracketInMonthThree() {
        // 每月应纳税所得 20000 − 5000 − 2000 = 13000：前两月各 390，第三月累计 39000 → 1380，本月 600
        fun month(n: Int) = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(20000.0, n, 2000.0, 0.0))
        // Month 2: cumulative taxable 26000 × 3% = 780, minus month 1's 390, gives 390.
        eq(390.0, month(2).taxThisMonth)
        val m3 = month(3)
        eq(39000.0, m3.taxableCumulative)
        // 39000 × 10% − 2520 quick deduction = 1380.
        eq(1380.0, m3.taxCumulative)
        eq(600.0, m3.taxThisMonth)
        // Net is 20000 − 2000 social − 600 tax = 17400.
        eq(17400.0, m3.netIncome)
        eq(0.10, m3.bracket.rate)
        // 0.03 matches this month's tax over gross: 600 / 20000.
        eq(0.03, m3.effectiveRate)
        // 低于起征点：应纳税所得额取 0
        val low = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(4000.0, 6, 500.0, 0.0))
        eq(0.0, low.taxableCumulative)
        // Net is 4000 − 500 = 3500. 6 × (4000 − 500 − 5000) is negative, so taxable income is
        // floored at 0.
        eq(3500.0, low.netIncome)
    }

    @Test
    fun reverseFromNetFindsGrossOfForwardResult() {
        // This inverts the month-3 case above: net 17400 with 2000 social gives back gross 20000.
        eq(20000.0, ComprehensiveIncomeCalculator.reverseFromNetSalary(17400.0, 3, 2000.0, 0.0))
        val gross = ComprehensiveIncomeCalculator.reverseFromNetSalary(15000.0, 12, 1500.0, 1000.0)
        val net = ComprehensiveIncomeCalculator.cumulativeWithholding(SalaryInput(gross, 12, 1500.0, 1000.0)).netIncome
        // The wider tolerance allows about a cent of rounding from the reverse search.
        assertEquals(15000.0, net, 0.011)
    }

    @Test
    fun settlementRefundsOrAsksToPay() {
        // 120000 − 60000 − 12000 − 24000 = 24000 → 720；已预缴 1000 → 退 280
        val refund = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(120000.0, annualSocialInsurance = 12000.0, annualSpecialDeduction = 24000.0, prepaidTaxTotal = 1000.0)
        )
        eq(720.0, refund.taxPayable)
        eq(280.0, refund.refund)
        eq(0.0, refund.additionalTax)
        // 劳务 20000 × 80% + 稿酬 10000 × 56% → 收入额 141600，应纳税所得 69600 → 4440，补 3720
        val pay = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(120000.0, laborIncome = 20000.0, manuscriptIncome = 10000.0,
                annualSocialInsurance = 12000.0, prepaidTaxTotal = 720.0)
        )
        eq(141600.0, pay.totalIncome)
        // Deductions are 60000 basic plus 12000 social, with no special deductions.
        eq(72000.0, pay.deductions)
        // 69600 × 10% − 2520 = 4440.
        eq(4440.0, pay.taxPayable)
        // refundOrPay is prepaid minus payable, 720 − 4440 = −3720. additionalTax carries the
        // positive amount and refund stays 0.
        eq(-3720.0, pay.refundOrPay)
        eq(3720.0, pay.additionalTax)
        eq(0.0, pay.refund)
    }

    @Test
    fun bonusComparisonPicksEachSide() {
        // 无其他收入：单独计税 36000 × 3% = 1080，并入后仍在减除额内 → 并入
        val low = ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(36000.0, 0.0, 0.0, 0.0))
        eq(1080.0, low.standaloneTax)
        eq(0.0, low.mergedTax)
        eq(1080.0, low.mergedMinusStandalone)
        assertEquals(MergeChoice.MERGED, low.recommended)
        // 其他收入 300000：并入多缴 38280 − 31080 = 7200 > 1080 → 单独计税
        val high = ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(36000.0, 300000.0, 0.0, 0.0))
        // Merged: 336000 − 60000 = 276000, and 276000 × 20% − 16920 = 38280. Without the bonus:
        // 240000 × 20% − 16920 = 31080.
        eq(7200.0, high.mergedTax)
        // Here the value equals standaloneTax minus mergedTax: 1080 − 0 = 1080 above, and 1080 −
        // 7200 = −6120 here. A positive value picks MERGED and a negative one picks STANDALONE.
        eq(-6120.0, high.mergedMinusStandalone)
        assertEquals(MergeChoice.STANDALONE, high.recommended)
        // 奖金为 0：两边相同，取单独计税
        assertEquals(MergeChoice.STANDALONE,
            ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(0.0, 100000.0, 0.0, 0.0)).recommended)
    }

    @Test
    fun withholdingExpenseThresholdAndLaborBrackets() {
        fun labor(x: Double) = WithholdingIncomeCalculator.calculate(WithholdingIncomeType.LABOR, x)
        // 4000 or less takes a fixed 800 expense: 3200 × 20% = 640, and 3200 is counted toward the
        // annual total.
        labor(4000.0).let { eq(800.0, it.expenseDeducted); eq(640.0, it.tax); eq(3200.0, it.annualIncluded) }
        // Above 4000 the expense is 20%: (5000 − 1000) × 20% = 800.
        labor(5000.0).let { eq(1000.0, it.expenseDeducted); eq(800.0, it.tax) }
        // Income below 800 leaves nothing taxable.
        labor(500.0).let { eq(0.0, it.taxableIncome); eq(0.0, it.tax) }
        eq(5200.0, labor(30000.0).tax)     // 24000 × 30% − 2000
        eq(25000.0, labor(100000.0).tax)   // 80000 × 40% − 7000
        val manuscript = WithholdingIncomeCalculator.calculate(WithholdingIncomeType.MANUSCRIPT, 10000.0)
        // 10000 × 80% × 70% = 5600; 5600 × 20% = 1120.
        eq(5600.0, manuscript.taxableIncome)
        eq(1120.0, manuscript.tax)
        eq(5600.0, manuscript.annualIncluded)
        val royalty = WithholdingIncomeCalculator.calculate(WithholdingIncomeType.ROYALTY, 3000.0)
        // (3000 − 800) × 20% = 440, but the annual amount is 3000 × 80% = 2400.
        eq(440.0, royalty.tax)
        eq(2400.0, royalty.annualIncluded)
        // Incidental income is taxed at a flat 20% of the whole amount.
        eq(2000.0, FlatRateIncomeCalculator.incidentalIncome(10000.0).tax)
    }

    @Test
    fun businessTable() {
        val r = BusinessIncomeCalculator.calculate(200000.0, 50000.0)
        eq(150000.0, r.taxableIncome)
        eq(19500.0, r.tax)                 // 150000 × 20% − 10500
        eq(130500.0, r.netIncome)
        // 30000 falls in the lowest band: 30000 × 5% = 1500.
        eq(1500.0, BusinessIncomeCalculator.calculate(30000.0, 0.0).tax)
    }

    @Test
    fun deductionsConflictMedicalClampAndElderlyCap() {
        fun calc(i: DeductionInput) = DeductionCalculator.calculate(i)
        calc(DeductionInput(housingLoan = true, rentTier = RentTier.TIER_1)).let {
            // A housing loan together with rent tier 1 is flagged as a conflict. The loan amount
            // drops to 0 and the rent of 1500 is kept.
            assertTrue(it.conflict); eq(0.0, it.housingLoanMonthly); eq(1500.0, it.monthlyTotal)
        }
        calc(DeductionInput(housingLoan = true, rentTier = RentTier.TIER_3)).let {
            // With tier 3 the loan's 1000 is kept and rent becomes 0.
            eq(1000.0, it.housingLoanMonthly); eq(0.0, it.rentMonthly)
        }
        // Medical: 10000 is under the 15000 threshold, 50000 − 15000 = 35000, and 200000 is capped
        // at 80000.
        eq(0.0, calc(DeductionInput(medicalExpense = 10000.0)).medicalAnnual)
        eq(35000.0, calc(DeductionInput(medicalExpense = 50000.0)).medicalAnnual)
        eq(80000.0, calc(DeductionInput(medicalExpense = 200000.0)).medicalAnnual)
        // A non-sole share of 2000 is capped to 1500; a share of 1000 passes unchanged.
        eq(1500.0, calc(DeductionInput(elderly = true, elderlySole = false, elderlyShare = 2000.0)).elderlyMonthly)
        eq(1000.0, calc(DeductionInput(elderly = true, elderlySole = false, elderlyShare = 1000.0)).elderlyMonthly)
        val full = calc(DeductionInput(childCount = 2, infantCount = 1, educationAcademic = true,
            educationCertificate = true, elderly = true))
        assertFalse(full.conflict)
        eq(9400.0, full.monthlyTotal)
        // The certificate education amount is annual (3600), so it appears only in annualTotal.
        eq(9400.0 * 12 + 3600.0, full.annualTotal)
    }

    @Test
    fun mortgageEqualPaymentAndEqualPrincipal() {
        val equal = MortgageCalculator.calculateLoan(1_000_000.0, 4.9, 30, RepaymentMethod.EQUAL_PAYMENT)
        // Standard annuity: 1,000,000 at 4.9%/12 over 360 months gives 5307.27. After the last
        // payment the balance is 0.
        eq(5307.27, equal.monthlyPayment)
        assertEquals(360, equal.schedule.size)
        eq(0.0, equal.schedule.last().remaining)
        assertEquals(910616.0, equal.totalInterest, 2.0)
        val decreasing = MortgageCalculator.calculateLoan(1_000_000.0, 4.9, 30, RepaymentMethod.EQUAL_PRINCIPAL)
        eq(6861.11, decreasing.monthlyPayment)          // 2777.78 + 4083.33
        assertEquals(737041.67, decreasing.totalInterest, 0.5)   // P·r·(n+1)/2
        // At zero interest the payment is the principal split evenly: 120000 / 12 = 10000.
        eq(10000.0, MortgageCalculator.equalPayment(120000.0, 0.0, 12))
        // 组合贷 = 两笔贷款逐期相加
        val combined = MortgageCalculator.calculateCombined(
            MortgageInput(1_000_000.0, 4.9, 30, fundLoanAmount = 400_000.0, fundAnnualRate = 3.25),
            RepaymentMethod.EQUAL_PAYMENT)
        // The combined input's first amount is the total loan, so the commercial part is 1,000,000
        // − 400,000 = 600,000.
        val parts = MortgageCalculator.calculateLoan(600_000.0, 4.9, 30, RepaymentMethod.EQUAL_PAYMENT).monthlyPayment +
            MortgageCalculator.calculateLoan(400_000.0, 3.25, 30, RepaymentMethod.EQUAL_PAYMENT).monthlyPayment
        eq(parts, combined.monthlyPayment)
        // 30000 × 100 = 3,000,000, and 30% down leaves a loan of 2,100,000.
        eq(2_100_000.0, MortgageCalculator.loanFromHousePrice(30000.0, 100.0, 30.0))
    }

    @Test
    fun socialInsuranceBaseIsClamped() {
        val beijing = SocialInsuranceCalculator.PROFILES.first { it.cityName == "北京" }
        val low = SocialInsuranceCalculator.calculate(3000.0, beijing)
        // A salary below the city floor is raised to the minimum base of 6821.
        eq(6821.0, low.base)
        // 545.68 + 136.42 + 34.11 + 818.52
        eq(1534.73, low.personalTotal)
        val high = SocialInsuranceCalculator.calculate(50000.0, beijing, housingFundRateOverride = 0.05)
        eq(35283.0, high.base)
        // The base is capped at 35283, and the overridden housing fund rate gives 35283 × 5% =
        // 1764.15.
        eq(1764.15, high.items.last().personalAmount)
    }

    @Test
    fun chineseAmountInWords() {
        // Each run of zero digits becomes a single 零, and 整 is appended only when there are no 角
        // or 分.
        assertEquals("壹拾贰万叁仟肆佰伍拾陆元柒角捌分", ChineseAmountConverter.convert(123456.78))
        assertEquals("零元整", ChineseAmountConverter.convert(0.0))
        assertEquals("壹佰元整", ChineseAmountConverter.convert(100.0))
        assertEquals("壹仟零壹元伍角", ChineseAmountConverter.convert(1001.5))
        assertEquals("壹亿零壹万元零伍分", ChineseAmountConverter.convert(100010000.05))
    }

    @Test
    fun retirementByWorkerCategory() {
        fun r(y: Int, m: Int, c: WorkerCategory) = RetirementAgeCalculator.calculate(y, m, c)
        // The normal date of 2025-01 plus a 1-month delay gives 2025-02.
        r(1965, 1, WorkerCategory.MALE_SIXTY).let { assertEquals(1, it.delayMonths); assertEquals(2025, it.retireYear); assertEquals(2, it.retireMonth) }
        r(1964, 12, WorkerCategory.MALE_SIXTY).let { assertEquals(0, it.delayMonths); assertEquals(2024, it.retireYear); assertEquals(12, it.retireMonth) }
        // The normal date of 2030-06 plus 17 months gives 2031-11.
        r(1970, 6, WorkerCategory.MALE_SIXTY).let { assertEquals(2031, it.retireYear); assertEquals(11, it.retireMonth) }
        // The normal date of 2027-03 plus 7 months gives 2027-10.
        r(1972, 3, WorkerCategory.FEMALE_FIFTY_FIVE).let { assertEquals(2027, it.retireYear); assertEquals(10, it.retireMonth) }
        // The normal date of 2030-07 plus 34 months gives 2033-05.
        r(1980, 7, WorkerCategory.FEMALE_FIFTY).let { assertEquals(34, it.delayMonths); assertEquals(2033, it.retireYear); assertEquals(5, it.retireMonth) }
        // Later births reach the category's maximum delay: 36 months here and 60 months for
        // FEMALE_FIFTY.
        assertEquals(36, r(1976, 9, WorkerCategory.MALE_SIXTY).delayMonths)
        assertEquals(60, r(1995, 1, WorkerCategory.FEMALE_FIFTY).delayMonths)
    }

    @Test
    fun moneyRoundsHalfUpAndFormats() {
        // As a double, 2.675 is stored just under 2.675, so getting 2.68 shows that rounding works
        // on the decimal value.
        eq(2.68, Money.round(2.675))
        // Amounts are grouped by thousands with two decimals, and a whole number drops its ".00".
        assertEquals("1,234,567.89", Money.format(1234567.891))
        assertEquals("1,000", Money.format(1000.0))
        assertEquals("3%", Money.formatPercent(0.03))
        assertEquals("7%", Money.formatPercentValue(7.0))
    }
}
