/*
 * Builds the result rows for the statutory retirement-age tool from a parameter map keyed by
 * "category", "birth_year" and "birth_month". The category index and birth date go to
 * RetirementAgeCalculator.calculate. The retirement date, original date and delay in months it
 * returns become localized ResultRow entries. A final caption row explains the category's delay
 * step, maximum delay, original age and target age.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.RetirementAgeCalculator
import com.lornera.taxcalchelper.tax.WorkerCategory

// ---- 法定退休年龄 ----

/** 法定退休年龄：按出生年月与人员类别计算退休时间及延迟月数。 */
internal object RetirementAgeTool : (Context, Map<String, Double?>) -> List<ResultRow> {
    /**
     * Returns five rows in a fixed order. Only the first row, the new retirement date, is
     * highlighted, and the closing note uses the caption style.
     */
    override fun invoke(ctx: Context, p: Map<String, Double?>): List<ResultRow> {
        // The category value is truncated to an ordinal, so 1.7 selects index 1. A missing value
        // selects index 0. A negative or out-of-range index makes getOrNull return null, which
        // falls back to MALE_SIXTY.
        val category = WorkerCategory.values().getOrNull((p["category"] ?: 0.0).toInt())
            ?: WorkerCategory.MALE_SIXTY
        // Missing birth fields default to January 1980. Fractional inputs are truncated by toInt
        // before the calculator sees them.
        val result = RetirementAgeCalculator.calculate(
            birthYear = (p["birth_year"] ?: 1980.0).toInt(),
            birthMonth = (p["birth_month"] ?: 1.0).toInt(),
            category = category,
        )
        // The category row uses the locally resolved category, while the note row reads its
        // numbers from result.category.
        return listOf(
            ResultRow(
                ctx.getString(R.string.result_retire_date),
                ctx.getString(R.string.result_year_month, result.retireYear, result.retireMonth),
                RowStyle.HIGHLIGHT,
            ),
            ResultRow(
                ctx.getString(R.string.result_retire_origin),
                ctx.getString(R.string.result_year_month, result.originalRetireYear, result.originalRetireMonth),
            ),
            ResultRow(
                ctx.getString(R.string.result_delay_months),
                ctx.getString(R.string.result_months_label, result.delayMonths),
            ),
            ResultRow(ctx.getString(R.string.result_worker_category), ctx.getString(category.nameRes)),
            ResultRow(
                ctx.getString(R.string.result_note),
                ctx.getString(
                    R.string.result_note_retirement,
                    result.category.delayStepMonths,
                    result.category.maxDelayMonths,
                    result.category.originalAge,
                    result.category.targetAge,
                ),
                RowStyle.CAPTION,
            ),
        )
    }
}
