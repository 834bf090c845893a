package com.lornera.taxcalchelper.tax

/**
 * 退休年龄计算结果。
 *
 * @property delayMonths 累计延迟月数（0 表示未受影响）
 * @property retireYear / [retireMonth] 延迟后的退休年月
 * @property affected 是否受延迟影响（延迟月数大于 0 即为 true）
 */
data class RetirementResult(
    val birthYear: Int,
    val birthMonth: Int,
    val category: WorkerCategory,
    val originalRetireYear: Int,
    val originalRetireMonth: Int,
    val delayMonths: Int,
    val retireYear: Int,
    val retireMonth: Int,
    val affected: Boolean,
)
