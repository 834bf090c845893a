package com.lornera.taxcalchelper.tax

/**
 * 公积金计算结果。
 *
 * @property withdrawable 可提取总额。
 * @property lumpSum 一次性提取部分（销户时 = 账户余额，租房时 = 0，按月领取）。
 * @property monthlyQuota 按月提取部分的月额度（销户时 = 0）。
 * @property noteRes 提示信息资源 id。
 * @property noteArg 提示信息参数。
 */
data class ProvidentFundResult(
    val withdrawable: Double,
    val lumpSum: Double,
    val monthlyQuota: Double,
    val noteRes: Int,
    val noteArg: Double = 0.0,
)
