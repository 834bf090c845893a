/*
 * Builds a settlement tab on a shared annual layout by retitling it, hiding the sections it does
 * not use and filling a form with four amount fields. The fields start from stored preferences:
 * monthly salary and monthly social insurance times 12, the monthly deduction total times 12, and
 * prepaid 0. Any field change calls refresh, which runs the annual settlement calculation and
 * writes the hero texts and three result rows. For example, a stored monthly salary of 10000
 * prefills the salary field with 120000.
 */
package com.lornera.taxcalchelper.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SettlementInput
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.settlement.SettlementHeroBinder
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.TabShell

class SettlementTabFragment : Fragment() {

    /**
     * All lateinit views and fields are assigned in onViewCreated before the first refresh call,
     * so refresh must not run earlier.
     */
    private lateinit var salaryField: FormFieldView
    private lateinit var socialField: FormFieldView
    private lateinit var specialField: FormFieldView
    private lateinit var prepaidField: FormFieldView
    private lateinit var resultContainer: LinearLayout
    private lateinit var heroVerdict: TextView
    private lateinit var heroHint: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_annual, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is shared with the annual tab, so this tab retitles it and hides the
        // overview, trend, bonus, timeline and policy sections.
        TabShell.bindDecor(view, R.drawable.bg_tab_settlement)
        view.findViewById<TextView>(R.id.tv_page_title).setText(R.string.shell_shsfcs_settlement_title)
        view.findViewById<TextView>(R.id.tv_page_subtitle).setText(R.string.shell_shsfcs_settlement_subtitle)
        view.findViewById<View>(R.id.overview_cards_row).visibility = View.GONE
        view.findViewById<View>(R.id.card_annual_trend).visibility = View.GONE
        view.findViewById<View>(R.id.card_annual_bonus).visibility = View.GONE
        view.findViewById<View>(R.id.card_annual_timeline).visibility = View.GONE
        view.findViewById<View>(R.id.tv_policy).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_settle_section_title).setText(R.string.shell_shsfcs_settlement_title)
        heroVerdict = view.findViewById(R.id.tv_settlement_hero_verdict)
        heroHint = view.findViewById(R.id.tv_settlement_hero_hint)
        resultContainer = view.findViewById(R.id.settle_summary_container)
        val formContainer = view.findViewById<LinearLayout>(R.id.settle_form_container)
        // Deductions are computed once, when the view is created, so later changes to the stored
        // deduction input only show after the view is rebuilt.
        val deductions = DeductionCalculator.calculate(CalcPrefs.loadDeductionInput())
        salaryField = formContainer.addFormField(
            R.string.field_salary_income, FieldType.AMOUNT, defaultValue = CalcPrefs.monthlySalary * 12,
        )
        socialField = formContainer.addFormField(
            R.string.field_social_annual,
            FieldType.AMOUNT,
            defaultValue = CalcPrefs.socialInsuranceMonthly * 12,
        )
        specialField = formContainer.addFormField(
            R.string.field_special_annual, FieldType.AMOUNT, defaultValue = deductions.monthlyTotal * 12,
        )
        prepaidField = formContainer.addFormField(
            R.string.field_prepaid, FieldType.AMOUNT, defaultValue = 0.0,
        )
        // Every field triggers a full recalculation on each value change, so results stay live
        // without a submit step.
        listOf(salaryField, socialField, specialField, prepaidField).forEach {
            it.setOnValueChanged { refresh() }
        }
        // The settle button is hidden because results update on every edit.
        view.findViewById<View>(R.id.btn_settle).visibility = View.GONE
        // The first refresh fills the results from the prefilled defaults before the user edits
        // anything.
        refresh()
    }

    private fun refresh() {
        // Only salary, social, special and prepaid come from the form, and the other positional
        // arguments are fixed at 0.0.
        val r =
            ComprehensiveIncomeCalculator.annualSettlement(
                SettlementInput(
                    salaryField.value(), 0.0, 0.0, 0.0,
                    socialField.value(), specialField.value(), 0.0, 0.0, prepaidField.value(),
                ),
            )
        SettlementHeroBinder.bind(requireContext(), heroVerdict, heroHint, r)
        // Refund is checked before additional tax. A refund of 600 gives a POSITIVE refund row
        // showing 600. If both values are 0, the row uses the pay label, shows 0 and is styled
        // HIGHLIGHT.
        val isRefund = r.refund > 0.0
        val hasAdditional = r.additionalTax > 0.0
        val verdictStyle =
            when {
                isRefund -> RowStyle.POSITIVE
                hasAdditional -> RowStyle.NEGATIVE
                else -> RowStyle.HIGHLIGHT
            }
        ResultRenderer.render(
            resultContainer,
            listOf(
                ResultRow(getString(R.string.settlement_row_tax_payable), fmt(r.taxPayable)),
                ResultRow(getString(R.string.settlement_row_prepaid), fmt(prepaidField.value())),
                ResultRow(
                    getString(if (isRefund) R.string.settlement_row_refund else R.string.settlement_row_pay),
                    fmt(if (isRefund) r.refund else r.additionalTax),
                    verdictStyle,
                ),
            ),
        )
    }

    /**
     * Prefixes the yuan sign to Money.format output, so every amount row uses the same display
     * form.
     */
    private fun fmt(v: Double) = "¥${Money.format(v)}"
}
