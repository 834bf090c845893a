package com.lornera.taxcalchelper.tax

/** 房贷还款方式。 */
enum class RepaymentMethod {
    /** 等额本息：月供固定。 */
    EQUAL_PAYMENT,

    /** 等额本金：月供递减。 */
    EQUAL_PRINCIPAL,
}
