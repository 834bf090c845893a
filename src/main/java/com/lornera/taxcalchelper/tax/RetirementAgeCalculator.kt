package com.lornera.taxcalchelper.tax

/**
 * 退休年龄计算。
 *
 * 原法定退休年龄[WorkerCategory] → 延迟规则（每 [WorkerCategory.delayStepMonths] 个月
 * 延迟 1 个月，封顶 [WorkerCategory.maxDelayMonths]）→ 输出延迟后退休年月。
 */
object RetirementAgeCalculator {

    /** 政策起始年份。 */
    private const val POLICY_START_YEAR = 2025

    /** 政策起始月份。 */
    private const val POLICY_START_MONTH = 1

    /**
     * 计算退休信息。
     *
     * @param birthYear 出生年份
     * @param birthMonth 出生月份（1..12）
     * @param category 工种 / 类别
     */
    fun calculate(birthYear: Int, birthMonth: Int, category: WorkerCategory): RetirementResult {
        // Out-of-range months are clamped, and the result reports the clamped month.
        val safeMonth = birthMonth.coerceIn(1, 12)

        // 原法定退休年月 = 出生年月 + 原退休年龄（整年）
        val originalRetireYear = birthYear + category.originalAge
        val originalRetireMonth = safeMonth

        // 政策起始至原退休年月的月数；早于起始月不延迟，起始月起延迟 1 个月，每满一个步长再加 1 个月
        val monthsSinceStart = monthDiff(
            POLICY_START_YEAR, POLICY_START_MONTH,
            originalRetireYear, originalRetireMonth
        )
        // An original date in or after the policy start month is delayed 1 month, plus 1 for each
        // full step since then. For example, 10 months after with a step of 4 gives 3 months,
        // never above maxDelayMonths.
        val delayMonths = if (monthsSinceStart < 0) {
            0
        } else {
            (monthsSinceStart / category.delayStepMonths + 1).coerceAtMost(category.maxDelayMonths)
        }

        // 延迟后的退休年月：在原退休年月基础上增加延迟月数
        val fullIndex = originalRetireYear * 12 + (originalRetireMonth - 1) + delayMonths
        // Months are counted from year 0 with a zero-based month. December 2040 plus 3 gives
        // 24494, which is year 2041, month 3.
        val retireYear = Math.floorDiv(fullIndex, 12)
        val retireMonth = Math.floorMod(fullIndex, 12) + 1

        return RetirementResult(
            birthYear = birthYear,
            birthMonth = safeMonth,
            category = category,
            originalRetireYear = originalRetireYear,
            originalRetireMonth = originalRetireMonth,
            delayMonths = delayMonths,
            retireYear = retireYear,
            retireMonth = retireMonth,
            affected = delayMonths > 0,
        )
    }

    /** 两个年月之间的整月差（to - from）。 */
    private fun monthDiff(fromYear: Int, fromMonth: Int, toYear: Int, toMonth: Int): Int =
        (toYear - fromYear) * 12 + (toMonth - fromMonth)
}
