/*
 * Builds the annual settlement form, reruns the settlement on every field edit, and shows a
 * verdict with a row-by-row breakdown. onContentReady seeds nine fields from the saved monthly
 * salary, social insurance and special deductions, each multiplied by 12, plus a default for
 * prepaid tax. A value saved under the field's key in savedInstanceState takes the place of that
 * seed. Each field's change callback calls refresh, which reads the nine values in list order into
 * SettlementInput. It then passes the result to SettlementHeroBinder and ResultRenderer, so the
 * field list order and SettlementInput's positional arguments must stay aligned.
 */
package com.lornera.taxcalchelper.ui.settlement

import android.os.Bundle
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tax.SettlementInput
import com.lornera.taxcalchelper.tax.TaxTables
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 年度汇算申报助手：九项全年数据 → 收入额、扣除、应纳税所得额、税率、应纳税额，结论为退税或补税。
 * 工资、社保、专项附加默认取 [CalcPrefs] 的月度值 ×12，已预缴默认取 12 个月累计预扣。
 */
class SettlementActivity : BaseCalcActivity() {

    /**
     * Assigned in onContentReady before the first refresh; refresh reads it by position, so index
     * 8 is always the prepaid field.
     */
    private lateinit var fields: List<FormFieldView>

    override fun layoutRes() = R.layout.activity_settlement
    override fun titleRes() = R.string.settlement_title
    override fun subtitleRes() = R.string.settlement_page_intro

    override fun onContentReady(savedInstanceState: Bundle?) {
        val monthly = CalcPrefs.monthlySalary
        val social = CalcPrefs.socialInsuranceMonthly
        val special = CalcPrefs.loadDeductionMonthlyTotal()
        // Running the cumulative withholding for month 12 gives the tax withheld over a whole year
        // at the saved monthly figures. For example, 20000 salary with 2000 social over 3 months
        // gives taxCumulative 1380 in the tests.
        val withheld = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(monthly, 12, social, special)).taxCumulative
        // 顺序即 SettlementInput 的九个参数顺序。
        fields = listOf(
            Triple("salary", R.string.field_salary_income, monthly * 12),
            Triple("labor", R.string.field_labor_income, 0.0),
            Triple("manuscript", R.string.field_manuscript_income, 0.0),
            Triple("royalty", R.string.field_royalty_income, 0.0),
            Triple("social", R.string.field_social_annual, social * 12),
            Triple("special", R.string.field_special_annual, special * 12),
            Triple("other", R.string.field_other_deduction, 0.0),
            Triple("donation", R.string.field_donation, 0.0),
            Triple("prepaid", R.string.field_prepaid, withheld),
        ).map { (key, label, initial) ->
            bindFormField(R.id.form_container, key, label,
                initialValue = savedInstanceState?.getDouble(key, initial) ?: initial) { refresh() }
        }
        // Computes once explicitly so the result area is filled before the user edits anything.
        refresh()
    }

    private fun refresh() {
        // value() returns 0 for blank or non-numeric text, so an empty field counts as zero in the
        // settlement.
        val v = fields.map { it.value() }
        val r = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]))
        SettlementHeroBinder.bind(this, findViewById(R.id.tv_settlement_hero_verdict),
            findViewById<TextView>(R.id.tv_settlement_hero_hint), r)
        // The bracket is looked up again from taxableIncome only to show its rate and quick
        // deduction. For example, taxable 24000 falls in the 3% bracket with quick deduction 0.
        val bracket = TaxTables.ANNUAL.bracketOf(r.taxableIncome)
        // Only a strictly positive refundOrPay counts as a refund. Zero takes the pay branch,
        // where additionalTax is 0 and the row style falls back to NORMAL.
        val refund = r.refundOrPay > 0
        ResultRenderer.render(findViewById(R.id.result_container), listOf(
            ResultRow(getString(R.string.settlement_row_income_total), fmt(r.totalIncome)),
            ResultRow(getString(R.string.result_note), getString(R.string.settlement_note_included), RowStyle.CAPTION),
            ResultRow(getString(R.string.settlement_row_deduction_total), fmt(r.deductions)),
            ResultRow(getString(R.string.settlement_row_taxable), fmt(r.taxableIncome), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.settlement_row_rate), Money.formatPercent(bracket.rate)),
            ResultRow(getString(R.string.settlement_row_quick_deduction), fmt(bracket.quickDeduction)),
            ResultRow(getString(R.string.settlement_row_tax_payable), fmt(r.taxPayable)),
            ResultRow(getString(R.string.settlement_row_prepaid), fmt(v[8])),
            ResultRow(getString(if (refund) R.string.settlement_row_refund else R.string.settlement_row_pay),
                fmt(if (refund) r.refund else r.additionalTax),
                if (refund) RowStyle.POSITIVE else if (r.additionalTax > 0) RowStyle.NEGATIVE else RowStyle.NORMAL),
            ResultRow(getString(R.string.settlement_row_channel), getString(R.string.settlement_channel_note)),
            ResultRow(getString(R.string.settlement_row_disclaimer), getString(R.string.common_disclaimer), RowStyle.CAPTION),
        ))
    }

    /**
     * Same currency prefix and Money.format as SettlementHeroBinder, so hero and rows show amounts
     * alike.
     */
    private fun fmt(v: Double) = "¥" + Money.format(v)
}
