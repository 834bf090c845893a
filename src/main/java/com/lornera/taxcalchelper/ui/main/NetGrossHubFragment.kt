/*
 * Builds a take-home-pay page on the shared payslip layout: the dashboard, save and help views are
 * hidden, and five input fields are placed in the monthly container, seeded from CalcPrefs. Every
 * field edit and every mode switch calls refresh. refresh reads the fields and works out the gross
 * monthly salary, either as typed in forward mode or solved from the target net in reverse mode.
 * It then runs cumulative withholding on that gross and renders four result rows. reverseMode is
 * the single piece of mode state; after each change, the card styling and the gross/net field
 * visibility are updated to match it.
 */
package com.lornera.taxcalchelper.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.TabShell

/**
 * 实发 ↔ 应发：正算（应发 → 实发）与反算（实发 → 应发）两种模式，由两张模式卡片切换。
 */
class NetGrossHubFragment : Fragment() {

    private lateinit var grossField: FormFieldView
    private lateinit var netField: FormFieldView
    private lateinit var socialField: FormFieldView
    private lateinit var specialField: FormFieldView
    private lateinit var monthsField: FormFieldView

    private lateinit var cardForward: View
    private lateinit var cardReverse: View
    /**
     * Read by refresh and syncModeCards, and changed after creation only by a mode card click.
     */
    private var reverseMode = true   // 默认反算
    private lateinit var detailContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payslip, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabShell.bindDecor(view, R.drawable.bg_tab_net)
        view.findViewById<TextView>(R.id.tv_page_title).setText(R.string.shell_shsfcs_home_title)
        view.findViewById<TextView>(R.id.tv_page_subtitle).setText(R.string.shell_shsfcs_home_subtitle)

        view.findViewById<View>(R.id.mode_cards).isVisible = true
        view.findViewById<View>(R.id.card_payslip_dashboard).isVisible = false
        view.findViewById<View>(R.id.card_payslip_form).isVisible = false
        view.findViewById<View>(R.id.card_payslip_detail).isVisible = true
        view.findViewById<View>(R.id.btn_save).isVisible = false
        view.findViewById<View>(R.id.iv_help).isVisible = false

        cardForward = view.findViewById(R.id.card_mode_forward)
        cardReverse = view.findViewById(R.id.card_mode_reverse)
        detailContainer = view.findViewById(R.id.detail_container)

        val container = view.findViewById<LinearLayout>(R.id.monthly_container)
        // Clears any children the layout already holds, so the container shows just the fields
        // added below, in the order they are added.
        container.removeAllViews()

        // Clamps the stored month count to 1..12, e.g. a stored 0 becomes 1 and 15 becomes 12.
        val monthsInit = CalcPrefs.monthsPaid.coerceIn(1, 12)
        socialField = container.addFormField(R.string.field_social, FieldType.AMOUNT, CalcPrefs.socialInsuranceMonthly)
        specialField = container.addFormField(R.string.field_special_deduction, FieldType.AMOUNT, CalcPrefs.loadDeductionMonthlyTotal())
        monthsField = container.addFormField(R.string.field_months, FieldType.INT, monthsInit.toDouble(), suffix = "月")
        grossField = container.addFormField(R.string.field_monthly_salary, FieldType.AMOUNT, CalcPrefs.monthlySalary)
        // The target net has no stored value, so it always starts at 12,000.
        netField = container.addFormField(R.string.field_net_target, FieldType.AMOUNT, 12_000.0)

        // The form card is shown again only now that it holds the fields. The scope segment and
        // annual container stay hidden, so only the monthly inputs appear.
        view.findViewById<View>(R.id.card_payslip_form).isVisible = true
        view.findViewById<View>(R.id.segment_scope).isVisible = false
        view.findViewById<View>(R.id.annual_container).isVisible = false

        bindModeCard(cardForward, isReverse = false)
        bindModeCard(cardReverse, isReverse = true)
        syncModeCards()
        // Only the input for the current mode is visible: gross in forward mode, target net in
        // reverse mode.
        grossField.isVisible = !reverseMode
        netField.isVisible = reverseMode

        // Listeners are attached after all five lateinit fields exist, because refresh reads every
        // one of them. The explicit call below then renders the first result.
        listOf(grossField, netField, socialField, specialField, monthsField).forEach {
            it.setOnValueChanged { refresh() }
        }
        refresh()
    }

    private fun bindModeCard(card: View, isReverse: Boolean) {
        card.findViewById<TextView>(R.id.tv_mode_title).setText(
            if (isReverse) R.string.shell_shsfcs_mode_reverse else R.string.shell_shsfcs_mode_forward,
        )
        card.findViewById<TextView>(R.id.tv_mode_hint).setText(
            if (isReverse) R.string.shell_shsfcs_mode_reverse_hint else R.string.shell_shsfcs_mode_forward_hint,
        )
        card.setOnClickListener {
            // Clicking the card that is already selected does nothing, so no redundant recompute
            // or restyle happens.
            if (reverseMode == isReverse) return@setOnClickListener
            reverseMode = isReverse
            syncModeCards()
            grossField.isVisible = !reverseMode
            netField.isVisible = reverseMode
            refresh()
        }
    }

    /**
     * The selected card gets bg_card_selected and the primary title colour, the other gets bg_card
     * and the secondary colour. requireContext means this may run only while the fragment is
     * attached.
     */
    private fun syncModeCards() {
        val ctx = requireContext()
        cardForward.setBackgroundResource(
            if (!reverseMode) R.drawable.bg_card_selected else R.drawable.bg_card,
        )
        cardReverse.setBackgroundResource(
            if (reverseMode) R.drawable.bg_card_selected else R.drawable.bg_card,
        )
        val tp = ContextCompat.getColor(ctx, R.color.text_primary)
        val ts = ContextCompat.getColor(ctx, R.color.text_secondary)
        cardForward.findViewById<TextView>(R.id.tv_mode_title).setTextColor(if (!reverseMode) tp else ts)
        cardReverse.findViewById<TextView>(R.id.tv_mode_title).setTextColor(if (reverseMode) tp else ts)
    }

    private fun refresh() {
        // The value is truncated, then clamped, e.g. 3.7 becomes 3 and 0 becomes 1.
        val months = monthsField.value().toInt().coerceIn(1, 12)
        val social = socialField.value()
        val special = specialField.value()
        // Both branches end with the same forward withholding call. In reverse mode the solved
        // gross is run forward again, so the net shown is computed from that gross rather than
        // copied from the target.
        val (gross, agg) = if (reverseMode) {
            val target = netField.value()
            val g = ComprehensiveIncomeCalculator.reverseFromNetSalary(target, months, social, special)
            val a = ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(g, months, social, special),
            )
            g to a
        } else {
            val g = grossField.value()
            val a = ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(g, months, social, special),
            )
            g to a
        }
        // Shows the gross (highlighted), this month's tax, social insurance as entered, and the
        // net (marked positive).
        ResultRenderer.render(
            detailContainer,
            listOf(
                ResultRow(getString(R.string.shell_shsfcs_row_gross), fmt(gross), RowStyle.HIGHLIGHT),
                ResultRow(getString(R.string.shell_result_tax_month), fmt(agg.taxThisMonth)),
                ResultRow(getString(R.string.field_social), fmt(social)),
                ResultRow(getString(R.string.shell_result_net_month), fmt(agg.netIncome), RowStyle.POSITIVE),
            ),
        )
    }

    /**
     * Prefixes the yuan sign to the amount formatted by Money.format.
     */
    private fun fmt(v: Double): String = "¥" + Money.format(v)
}
