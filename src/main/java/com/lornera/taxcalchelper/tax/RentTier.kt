/*
 * Three rent tiers, each with a fixed monthly amount.
 */
package com.lornera.taxcalchelper.tax

/** 租房租金档位，[monthly] 为该档位的月额度。 */
enum class RentTier(val monthly: Double) {
    TIER_1(1500.0),

    TIER_2(1100.0),

    TIER_3(800.0),
}
