package com.lornera.taxcalchelper.tax

/** 年度汇算输入（全年金额）。 */
data class SettlementInput(
    /** 工资薪金收入 */
    val annualIncome: Double,
    /** 劳务报酬收入（按 80% 计入） */
    val laborIncome: Double = 0.0,
    /** 稿酬收入（按 80% × 70% = 56% 计入） */
    val manuscriptIncome: Double = 0.0,
    /** 特许权使用费收入（按 80% 计入） */
    val royaltyIncome: Double = 0.0,
    val annualSocialInsurance: Double = 0.0,
    val annualSpecialDeduction: Double = 0.0,
    /** 其他依法确定的扣除 */
    val otherDeduction: Double = 0.0,
    /** 公益慈善捐赠 */
    val donation: Double = 0.0,
    /** 全年已预缴税额 */
    val prepaidTaxTotal: Double = 0.0,
)
