package com.lornera.taxcalchelper.store

/**
 * 记录用户在副业台账中录入的单条收益。
 *
 * @property id 唯一标识。
 * @property type 收益类型。
 * @property amount 用户录入金额。
 * @property note 备注。
 * @property timestamp 录入时间戳。
 */
data class SideIncomeRecord(
    val id: String,
    val type: SideIncomeType,
    val amount: Double,
    val note: String,
    val timestamp: Long
)
