/*
 * Computes loan schedules. schedule builds each period from a running unrounded balance, and
 * result sums the schedule into totals. calculateLoan feeds one schedule into result.
 * calculateCombined builds commercial and fund schedules over the same number of months, adds them
 * period by period, and then sets the first-payment label. resolveRate and loanFromHousePrice
 * prepare the inputs that callers pass in.
 */
package com.lornera.taxcalchelper.tax

import kotlin.math.pow

/**
 * 房贷 / 车贷计算。
 *
 * - 等额本息：月供 = P·r·(1+r)^n / ((1+r)^n − 1)，r 为月利率；
 * - 等额本金：每月本金 P/n，利息 = 剩余本金 × r，月供逐月递减；
 * - 组合贷：商贷（总额 − 公积金部分）与公积金贷款分别计算后逐期相加。
 */
object MortgageCalculator {

    /** 等额本息月供（四舍五入到分）；月利率为 0 时等于 本金 / 期数。 */
    fun equalPayment(principal: Double, monthlyRate: Double, months: Int): Double =
        Money.round(payment(principal, monthlyRate, months))

    /**
     * Zero or negative months return 0, and a zero rate splits the principal evenly. Both cases
     * avoid dividing by factor − 1 = 0.
     */
    private fun payment(principal: Double, monthlyRate: Double, months: Int): Double {
        if (months <= 0) return 0.0
        if (monthlyRate == 0.0) return principal / months
        val factor = (1 + monthlyRate).pow(months)
        return principal * monthlyRate * factor / (factor - 1)
    }

    /**
     * 按房价反推贷款额：面积大于 0 时 [housePrice] 为单价（元/㎡），总价 = 单价 × 面积；
     * 否则 [housePrice] 即总价。贷款额 = 总价 × (1 − 首付比例%)。
     */
    fun loanFromHousePrice(housePrice: Double, area: Double, downPaymentPercent: Double): Double {
        // Example: a unit price of 30000 over 100 ㎡ gives 3000000. With a 30% down payment, the
        // loan is 2100000.
        val total = if (area > 0.0) housePrice * area else housePrice
        return Money.round(total * (1 - downPaymentPercent / 100.0))
    }

    /**
     * 按利率算法得出有效年利率（百分数）。
     * - DISCOUNT：[param] 为下浮百分比，10 表示下浮 10%（九折）；
     * - SPREAD：[param] 为加减点（基点 BP），−20 表示减 20 个基点；
     * - LPR_BASE：直接用 [baseRate]。
     */
    fun resolveRate(baseRate: Double, algorithm: RateAlgorithm, param: Double): Double = when (algorithm) {
        RateAlgorithm.LPR_BASE -> baseRate
        // Example: a base of 4.0 with param 10 gives 3.6.
        RateAlgorithm.DISCOUNT -> baseRate * (1 - param / 100.0)
        // The param is in basis points, so dividing by 100 turns −20 into −0.20 percentage points.
        // A base of 3.95 becomes 3.75.
        RateAlgorithm.SPREAD -> baseRate + param / 100.0
    }

    /** 单一贷款：[annualRate] 为年利率百分数，期数 = 年数 × 12。 */
    fun calculateLoan(principal: Double, annualRate: Double, years: Int, method: RepaymentMethod): MortgageResult {
        // Years are turned into monthly periods, so 30 years gives 360 installments.
        val schedule = schedule(principal, annualRate, years * 12, method)
        return result(principal, annualRate, schedule)
    }

    /** 组合贷：商贷部分 = 总额 − 公积金贷款额，两部分期数相同，逐期相加。 */
    fun calculateCombined(input: MortgageInput, method: RepaymentMethod): MortgageResult {
        val months = input.years * 12
        // The commercial part is the total minus the fund loan. A fund loan larger than the total
        // leaves a negative commercial principal.
        val commercial = schedule(input.loanAmount - input.fundLoanAmount, input.annualRate, months, method)
        val fund = schedule(input.fundLoanAmount, input.fundAnnualRate, months, method)
        // zip pairs the periods one by one. Both schedules use the same months, so no period is
        // dropped.
        val merged = commercial.zip(fund) { a, b ->
            Installment(
                payment = Money.round(a.payment + b.payment),
                principal = Money.round(a.principal + b.principal),
                interest = Money.round(a.interest + b.interest),
                remaining = Money.round(a.remaining + b.remaining),
            )
        }
        // The reported principal and rate are the total loan and the commercial rate. The label is
        // set only for months 1..12 and stays empty otherwise.
        return result(input.loanAmount, input.annualRate, merged).copy(
            firstPaymentLabel = if (input.firstPaymentMonth in 1..12) "${input.firstPaymentMonth}月" else "",
        )
    }

    /** 逐期还款计划：按未取整的金额逐期推算，每期各项再四舍五入到分。 */
    private fun schedule(principal: Double, annualRate: Double, months: Int, method: RepaymentMethod): List<Installment> {
        // Converts the annual percent to a monthly fraction. So 3.6 becomes 0.003.
        val r = annualRate / 100.0 / 12.0
        val payment = payment(principal, r, months)
        var remaining = principal
        return (1..months).map {
            val interest = remaining * r
            // Equal payment: the principal part is the fixed payment minus this period's interest.
            // Equal principal: it is a fixed principal/months, so the payment falls as interest
            // shrinks.
            val part = if (method == RepaymentMethod.EQUAL_PAYMENT) payment - interest else principal / months
            // The balance carries forward unrounded. Only the values stored in each Installment
            // are rounded, so rounding errors do not build up over the periods.
            remaining -= part
            Installment(Money.round(part + interest), Money.round(part), Money.round(interest), Money.round(remaining))
        }
    }

    private fun result(principal: Double, annualRate: Double, schedule: List<Installment>): MortgageResult {
        // Total interest is the sum of the already-rounded interest of each period, then rounded
        // once more.
        val totalInterest = Money.round(schedule.sumOf { it.interest })
        return MortgageResult(
            loanAmount = principal,
            annualRate = annualRate,
            totalPeriods = schedule.size,
            monthlyPayment = schedule.firstOrNull()?.payment ?: 0.0,
            totalInterest = totalInterest,
            totalPayment = Money.round(principal + totalInterest),
            firstPrincipal = schedule.firstOrNull()?.principal ?: 0.0,
            schedule = schedule,
        )
    }
}
