package com.lornera.taxcalchelper.tax

/** 商贷利率基准算法。 */
enum class RateAlgorithm { LPR_BASE, DISCOUNT, SPREAD }
