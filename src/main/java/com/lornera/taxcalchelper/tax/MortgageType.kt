package com.lornera.taxcalchelper.tax

/** 房贷类型。 */
enum class MortgageType {
    /** 商业贷款。 */
    COMMERCIAL,

    /** 公积金贷款。 */
    HOUSING_FUND,

    /** 组合贷（商贷 + 公积金）。 */
    COMBINED,
}
