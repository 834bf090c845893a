package com.lornera.taxcalchelper.tax

/** 还款计划中的一期：月供、其中本金、利息，以及还款后剩余本金。 */
data class Installment(
    val payment: Double,
    val principal: Double,
    val interest: Double,
    val remaining: Double,
)
