package com.lornera.taxcalchelper.tax

import androidx.annotation.StringRes
import com.lornera.taxcalchelper.R

/**
 * 渐进式延迟退休的人员类别（2025 年起）：原退休年龄 → 目标年龄，
 * 每 [delayStepMonths] 个月延迟 1 个月，最多延迟 [maxDelayMonths] 个月。
 */
enum class WorkerCategory(
    @StringRes val nameRes: Int,
    val originalAge: Int,
    val targetAge: Int,
    val delayStepMonths: Int,
    val maxDelayMonths: Int,
) {
    /** 男职工：60 → 63 岁。 */
    MALE_SIXTY(R.string.worker_category_male60, 60, 63, 4, 36),

    /** 原 55 岁退休的女职工：55 → 58 岁。 */
    FEMALE_FIFTY_FIVE(R.string.worker_category_female55, 55, 58, 4, 36),

    /** 原 50 岁退休的女职工：50 → 55 岁。 */
    FEMALE_FIFTY(R.string.worker_category_female50, 50, 55, 2, 60),
}
