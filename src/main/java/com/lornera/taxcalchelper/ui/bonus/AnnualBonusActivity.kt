/*
 * Shows the separate-taxation breakdown for a year-end bonus. A single amount field feeds
 * ComprehensiveIncomeCalculator.compareAnnualBonus, and the standalone part of its result is
 * rendered as rows. Each edit calls refresh, which rebuilds every row, including a formula row and
 * a policy caption.
 */
package com.lornera.taxcalchelper.ui.bonus

import android.os.Bundle
import android.widget.LinearLayout
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.BonusInput
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 年终奖单独计税明细：奖金 ÷ 12 定档，税 = 奖金 × 税率 − 速算扣除数。
 */
class AnnualBonusActivity : BaseCalcActivity() {

    private lateinit var bonusField: FormFieldView

    override fun layoutRes(): Int = R.layout.activity_bonus
    override fun titleRes(): Int = R.string.bonus_detail_title
    override fun subtitleRes(): Int = R.string.bonus_single_intro

    override fun onContentReady(savedInstanceState: Bundle?) {
        // savedInstanceState is not read here, so the field is bound with 60000 each time the
        // activity is created.
        bonusField = bindFormField(R.id.form_container, "bonus", R.string.bonus_single_field_amount,
            initialValue = 60000.0, onChange = { refresh() })
        refresh()
    }

    private fun refresh() {
        val bonus = bonusField.value()
        // Only the bonus is passed in; the other three inputs are 0.0, and only the standalone
        // fields of the result are shown.
        val r = ComprehensiveIncomeCalculator.compareAnnualBonus(BonusInput(bonus, 0.0, 0.0, 0.0))
        val b = r.standaloneBracket
        val rate = Money.formatPercent(b.rate)
        // The first row is the monthly base used to pick the bracket, e.g. 60000 / 12 = 5000. The
        // formula row reuses the same formatted rate and quick deduction as the rows above it.
        ResultRenderer.render(findViewById<LinearLayout>(R.id.result_container), listOf(
            ResultRow(getString(R.string.bonus_single_row_base), fmt(bonus / 12)),
            ResultRow(getString(R.string.bonus_single_row_rate), rate),
            ResultRow(getString(R.string.bonus_single_row_quick), fmt(b.quickDeduction)),
            ResultRow(getString(R.string.bonus_single_row_tax), fmt(r.standaloneTax), RowStyle.NEGATIVE),
            ResultRow(getString(R.string.bonus_single_row_net), fmt(r.standaloneNet), RowStyle.POSITIVE),
            ResultRow(getString(R.string.bonus_single_formula), getString(R.string.bonus_single_formula_value,
                fmt(bonus), rate, fmt(b.quickDeduction), fmt(r.standaloneTax))),
            ResultRow(getString(R.string.bonus_single_policy), getString(R.string.bonus_single_policy_value), RowStyle.CAPTION),
        ))
    }

    /**
     * Every amount on this page is shown with a ¥ prefix and Money.format.
     */
    private fun fmt(v: Double) = "¥" + Money.format(v)
}
