/*
 * Computes the special additional deductions from one form, item by item, and returns them in the
 * monthly and annual groupings the callers sum.
 */
package com.lornera.taxcalchelper.tax

/**
 * 专项附加扣除计算：子女教育、婴幼儿照护各 2000/人/月，学历继续教育 400/月
 * （职业资格证书 3600/年），住房贷款利息 1000/月与住房租金二选一（同时选取时取较大者），
 * 赡养老人独生 3000/月、非独生分摊不超过 1500/月，大病医疗超过 15000 的部分、最多 80000/年。
 */
object DeductionCalculator {

    fun calculate(input: DeductionInput): DeductionResult {
        val child = input.childCount * 2000.0
        val infant = input.infantCount * 2000.0
        val education = if (input.educationAcademic) 400.0 else 0.0
        val certificate = if (input.educationCertificate) 3600.0 else 0.0
        val loanChosen = if (input.housingLoan) 1000.0 else 0.0
        val rentChosen = input.rentTier?.monthly ?: 0.0
        // Loan plus rent counts as a conflict; a rent tier alone or a loan alone does not.
        val conflict = input.housingLoan && input.rentTier != null
        // 二者只能取其一：冲突时保留较大者
        val loan = if (conflict && rentChosen > loanChosen) 0.0 else loanChosen
        // On a tie, the `<=` drops rent, so exactly one of the two survives.
        val rent = if (conflict && rentChosen <= loanChosen) 0.0 else rentChosen
        val elderly = when {
            !input.elderly -> 0.0
            input.elderlySole -> 3000.0
            else -> input.elderlyShare.coerceIn(0.0, 1500.0)
        }
        // Only the part above 15000 counts, up to 80000. So 20000 of expenses gives 5000, and
        // 100000 gives 80000.
        val medical = (input.medicalExpense - 15000.0).coerceIn(0.0, 80000.0)
        // The certificate and medical amounts are annual only. They enter annualTotal but not this
        // monthly sum.
        val monthlyTotal = child + infant + education + loan + rent + elderly
        return DeductionResult(
            childMonthly = child,
            infantMonthly = infant,
            educationMonthly = education,
            educationAnnualOnly = certificate,
            housingLoanMonthly = loan,
            rentMonthly = rent,
            elderlyMonthly = elderly,
            medicalAnnual = medical,
            monthlyTotal = monthlyTotal,
            annualTotal = monthlyTotal * 12 + certificate + medical,
            conflict = conflict,
        )
    }
}
