package com.lornera.taxcalchelper.tax

import java.io.Serializable

/**
 * 房贷输入。利率为年利率百分数（3.5 = 3.5%）。
 *
 * @property loanAmount 贷款总额（组合贷时含公积金部分）
 * @property fundLoanAmount 其中公积金贷款额（组合贷）
 * @property firstPaymentMonth 首期还款月份（1..12），0 表示不限
 */
data class MortgageInput(
    val loanAmount: Double,
    val annualRate: Double,
    val years: Int,
    val fundLoanAmount: Double = 0.0,
    val fundAnnualRate: Double = 0.0,
    val firstPaymentMonth: Int = 0,
) : Serializable
