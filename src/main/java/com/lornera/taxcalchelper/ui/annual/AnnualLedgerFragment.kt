/*
 * Builds a yearly tax ledger screen from the salary, social insurance and deduction totals kept in
 * CalcPrefs, plus two bonus amounts typed into this screen. Every refresh first rebuilds a shared
 * twelve-entry list of per-month withholding tax. The overview card, trend chart and settlement
 * summary all read that list, so it must be filled before them. refresh runs when the view is
 * created, on every resume, on each bonus field edit and when the formula toggle flips. A chart
 * tap only redraws the month detail, and the bonus inputs survive recreation through saved
 * instance state.
 */
package com.lornera.taxcalchelper.ui.annual

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.BonusInput
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.MergeChoice
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tax.SettlementInput
import com.lornera.taxcalchelper.tax.TaxTables
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.policy.PolicyActivity
import com.lornera.taxcalchelper.ui.settlement.SettlementActivity
import com.lornera.taxcalchelper.ui.settlement.SettlementHeroBinder
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.MonthlyTaxChartView

/**
 * 年度账本 Tab。
 *
 *  1. 概览卡：累计预扣税、估算汇算补退、累计到手。
 *  2. 趋势卡：12 个月的累计预扣月度税额图表，点选某月下钻明细。
 *  3. 年终奖卡：单独计税与并入综合所得对比，给出差额并可展开公式。
 *  4. 时间线卡：申报节点 + 申报助手入口。
 *
 * 输入从 [CalcPrefs] 读取，refresh() 跟随改动。
 */
class AnnualLedgerFragment : Fragment() {

    /**
     * Bound once in onViewCreated; each refresh step writes its results into these views rather
     * than holding its own copy of the numbers.
     */
    private lateinit var cardTaxView: TextView
    private lateinit var cardRefundView: TextView
    private lateinit var cardNetView: TextView
    private lateinit var chartView: MonthlyTaxChartView
    private lateinit var trendEmptyView: TextView
    private lateinit var trendStatsView: View
    private lateinit var trendPeakView: TextView
    private lateinit var trendLowView: TextView
    private lateinit var trendAvgView: TextView
    private lateinit var trendDetailCard: View
    private lateinit var trendDetailContainer: LinearLayout

    /**
     * Bonus comparison views; the two FormFieldView fields are created in code and appended to
     * bonusFormContainer, not found in the layout.
     */
    private lateinit var bonusFormContainer: LinearLayout
    private lateinit var bonusAmountField: FormFieldView
    private lateinit var bonusOtherField: FormFieldView
    private lateinit var bonusStandaloneContainer: LinearLayout
    private lateinit var bonusMergedContainer: LinearLayout
    private lateinit var bonusConclusionView: TextView
    private lateinit var bonusFormulaContainer: LinearLayout
    private lateinit var bonusExpandView: TextView
    private lateinit var bonusPolicyNoteView: TextView
    private lateinit var settleSummaryContainer: LinearLayout
    private lateinit var settlementHeroVerdict: TextView
    private lateinit var settlementHeroHint: TextView

    /**
     * Only while true does refreshBonus render formula rows, so collapsing leaves the last rows
     * inside the hidden container until the next expand.
     */
    private var formulaExpanded = false
    /**
     * Index 0 is month 1. It is refilled by computeMonthlyTaxes on every refresh and always holds
     * exactly 12 values, whose indices match chart bars and selectedMonth.
     */
    private val monthlyTaxes = mutableListOf<Double>()
    /**
     * Zero-based chart index; -1 means nothing chosen yet, which lets refreshTrend select the peak
     * month exactly once.
     */
    private var selectedMonth = -1

    /**
     * These keys serve both as Bundle keys for saved state and as FieldSpec keys for the two bonus
     * fields.
     */
    companion object {
        private const val KEY_BONUS = "bonus_amount"
        private const val KEY_BONUS_OTHER = "bonus_other"
        private const val DEFAULT_BONUS = 30000.0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_annual, container, false)

    /**
     * Views are bound before buildBonusForm because addBonusField appends into bonusFormContainer.
     * The bonus fields must exist before the final refresh, because refreshBonus reads their
     * values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cardTaxView = view.findViewById(R.id.tv_card_tax)
        cardRefundView = view.findViewById(R.id.tv_card_refund)
        cardNetView = view.findViewById(R.id.tv_card_net)
        chartView = view.findViewById(R.id.chart)
        trendEmptyView = view.findViewById(R.id.tv_trend_empty)
        trendStatsView = view.findViewById(R.id.trend_stats)
        trendPeakView = view.findViewById(R.id.tv_trend_peak)
        trendLowView = view.findViewById(R.id.tv_trend_low)
        trendAvgView = view.findViewById(R.id.tv_trend_avg)
        trendDetailCard = view.findViewById(R.id.trend_detail_card)
        trendDetailContainer = view.findViewById(R.id.trend_detail_container)

        bonusFormContainer = view.findViewById(R.id.bonus_form_container)
        bonusStandaloneContainer = view.findViewById(R.id.bonus_standalone_container)
        bonusMergedContainer = view.findViewById(R.id.bonus_merged_container)
        bonusConclusionView = view.findViewById(R.id.tv_bonus_conclusion)
        bonusFormulaContainer = view.findViewById(R.id.bonus_formula_container)
        bonusExpandView = view.findViewById(R.id.tv_bonus_expand)
        bonusPolicyNoteView = view.findViewById(R.id.tv_bonus_policy_note)
        settleSummaryContainer = view.findViewById(R.id.settle_summary_container)
        settlementHeroVerdict = view.findViewById(R.id.tv_settlement_hero_verdict)
        settlementHeroHint = view.findViewById(R.id.tv_settlement_hero_hint)

        buildBonusForm(view, savedInstanceState)
        buildTimeline(view)

        // A tap updates only the detail card, since the list and chart data do not change when the
        // selection moves.
        chartView.setOnBarClick { idx ->
            selectedMonth = idx
            refreshTrendDetail()
        }

        // 顶部政策入口
        view.findViewById<TextView>(R.id.tv_policy).setOnClickListener {
            startActivity(Intent(requireContext(), PolicyActivity::class.java))
        }
        // 申报助手入口
        view.findViewById<TextView>(R.id.btn_settle).setOnClickListener {
            startActivity(Intent(requireContext(), SettlementActivity::class.java))
        }

        // Flipping the flag alone is not enough: formula rows are built only inside refreshBonus
        // while expanded, so refresh must run to fill the container being shown.
        bonusExpandView.setOnClickListener {
            formulaExpanded = !formulaExpanded
            bonusFormulaContainer.visibility = if (formulaExpanded) View.VISIBLE else View.GONE
            bonusExpandView.setText(
                if (formulaExpanded) R.string.annual_bonus_collapse else R.string.annual_bonus_expand
            )
            refresh()
        }

        // Fills the note's single format argument with a fixed literal rather than a computed
        // value.
        bonusPolicyNoteView.text = getString(R.string.annual_bonus_policy_note, "2027-12-31")

        refresh()
    }

    /**
     * Stores the current field values so a recreated fragment restores the user's edits instead of
     * falling back to defaults.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putDouble(KEY_BONUS, bonusAmountField.value())
        outState.putDouble(KEY_BONUS_OTHER, bonusOtherField.value())
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * A saved value wins over the default. Without saved state, the bonus starts at DEFAULT_BONUS
     * and other income at 12 times the monthly salary, e.g. 10000 a month gives 120000.
     */
    private fun buildBonusForm(view: View, savedInstanceState: Bundle?) {
        // 年终奖默认 DEFAULT_BONUS；其他综合所得默认 12×月薪；用户仍可在表单改。
        val yearlySalary = 12 * CalcPrefs.monthlySalary
        // containsKey is checked because Bundle.getDouble returns 0.0 for a missing key, which
        // could not be told apart from a saved zero.
        val bonusAmount = savedInstanceState?.let { if (it.containsKey(KEY_BONUS)) it.getDouble(KEY_BONUS) else null }
            ?: DEFAULT_BONUS
        val bonusOther = savedInstanceState?.let { if (it.containsKey(KEY_BONUS_OTHER)) it.getDouble(KEY_BONUS_OTHER) else null }
            ?: yearlySalary

        bonusAmountField = addBonusField(KEY_BONUS, R.string.annual_bonus_amount, bonusAmount)
        bonusOtherField = addBonusField(KEY_BONUS_OTHER, R.string.annual_bonus_other, bonusOther)
    }

    /**
     * Fields appear in call order, amount above other income. Any value change triggers a full
     * refresh, which recomputes every card, not just the bonus card.
     */
    private fun addBonusField(key: String, labelRes: Int, initial: Double): FormFieldView {
        val ctx = requireContext()
        val field = FormFieldView(ctx).apply {
            setOnValueChanged { refresh() }
        }
        field.bind(FieldSpec(key = key, labelRes = labelRes, type = FieldType.AMOUNT, hint = "0", defaultValue = initial, suffix = "元"), initial)
        bonusFormContainer.addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return field
    }

    /**
     * Builds five fixed rows in code. Only the third node carries an action link, which opens
     * SettlementActivity like the top button does.
     */
    private fun buildTimeline(view: View) {
        val container: LinearLayout = view.findViewById(R.id.timeline_container)
        val nodes = listOf(
            TimelineNode(R.string.annual_timeline_1_time, R.string.annual_timeline_1_desc, null),
            TimelineNode(R.string.annual_timeline_2_time, R.string.annual_timeline_2_desc, null),
            TimelineNode(R.string.annual_timeline_3_time, R.string.annual_timeline_3_desc, R.string.annual_timeline_action),
            TimelineNode(R.string.annual_timeline_4_time, R.string.annual_timeline_4_desc, null),
            TimelineNode(R.string.annual_timeline_5_time, R.string.annual_timeline_5_desc, null)
        )
        for (node in nodes) {
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, dp(8), 0, dp(8))
            }
            // bullet dot
            row.addView(View(requireContext()).apply {
                setBackgroundResource(R.drawable.bg_chip)
                // An 8dp square dot, pushed down 6dp and spaced 12dp from the text column.
                layoutParams = LinearLayout.LayoutParams(dp(8), dp(8)).apply {
                    topMargin = dp(6)
                    marginEnd = dp(12)
                }
            })
            // text column
            val text = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                // Zero width with weight 1 lets the text column take the remaining width, keeping
                // any action link at the row's end.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            text.addView(TextView(requireContext()).apply {
                setText(node.timeRes)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
            })
            text.addView(TextView(requireContext()).apply {
                setText(node.descRes)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
            })
            row.addView(text)
            if (node.actionRes != null) {
                row.addView(TextView(requireContext()).apply {
                    setText(node.actionRes)
                    setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_600))
                    isClickable = true
                    setOnClickListener {
                        startActivity(Intent(requireContext(), SettlementActivity::class.java))
                    }
                })
            }
            container.addView(row, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    // ── refresh ──────────────────────────────────────────────────────────────

    private fun refresh() {
        // Stops when the fragment has no view, since every step below writes into views.
        if (view == null) return

        // 输入从 CalcPrefs 读取，修改月薪等之后再次 refresh() 即反映到本页
        val monthly = CalcPrefs.monthlySalary
        val socialMonthly = CalcPrefs.socialInsuranceMonthly
        val specialMonthly = CalcPrefs.loadDeductionMonthlyTotal()
        val paid = CalcPrefs.monthsPaid

        // Must run before the four card refreshes, because overview, trend and settlement all read
        // monthlyTaxes.
        computeMonthlyTaxes(monthly, socialMonthly, specialMonthly)

        refreshOverview(monthly, socialMonthly, specialMonthly, paid)
        refreshTrend(monthly, socialMonthly, specialMonthly)
        refreshBonus(monthly, socialMonthly, specialMonthly)
        refreshSettlementSummary(monthly, socialMonthly, specialMonthly)
    }

    /**
     * For each month m from 1 to 12, asks the calculator for cumulative withholding with m months
     * elapsed and keeps that month's tax alone. The list therefore follows whatever shape the
     * calculator's cumulative method produces across the year.
     */
    private fun computeMonthlyTaxes(monthly: Double, social: Double, special: Double) {
        monthlyTaxes.clear()
        for (m in 1..12) {
            val r = ComprehensiveIncomeCalculator.cumulativeWithholding(
                SalaryInput(monthly, m, social, special)
            )
            monthlyTaxes.add(r.taxThisMonth)
        }
    }

    /**
     * Tax and take-home use only the months paid so far, while the settlement estimate assumes a
     * full year: income, social and special are times 12, and prepaid is the sum of all 12 monthly
     * taxes regardless of paid.
     */
    private fun refreshOverview(monthly: Double, social: Double, special: Double, paid: Int) {
        val r = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(monthly, paid, social, special)
        )
        cardTaxView.text = fmt(r.taxCumulative)
        // E.g. monthly 10000, social 1000, paid 3 gives 30000 minus 3000 minus the cumulative tax
        // for three months.
        val netPay = monthly * paid - social * paid - r.taxCumulative
        cardNetView.text = fmt(netPay)

        // 年度汇算补退预估
        val settlement = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(
                annualIncome = monthly * 12,
                annualSocialInsurance = social * 12,
                annualSpecialDeduction = special * 12,
                prepaidTaxTotal = monthlyTaxes.sum()
            )
        )
        // The sign of refundOrPay picks the prefix and color; the shown amount is
        // settlement.refund or settlement.additionalTax as returned, with the sign added here.
        // Exactly zero shows a neutral zero.
        when {
            settlement.refundOrPay > 0.0 -> {
                cardRefundView.text = "+" + fmt(settlement.refund)
                cardRefundView.setTextColor(ContextCompat.getColor(requireContext(), R.color.result_positive))
            }
            settlement.refundOrPay < 0.0 -> {
                cardRefundView.text = "-" + fmt(settlement.additionalTax)
                cardRefundView.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
            }
            else -> {
                cardRefundView.text = fmt(0.0)
                cardRefundView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
            }
        }
    }

    /**
     * A salary of zero or less counts as no input. The chart becomes INVISIBLE rather than GONE so
     * it keeps its space, and it still receives the current list before the early return.
     */
    private fun refreshTrend(monthly: Double, social: Double, special: Double) {
        val hasInput = monthly > 0
        trendEmptyView.visibility = if (hasInput) View.GONE else View.VISIBLE
        trendStatsView.visibility = if (hasInput) View.VISIBLE else View.GONE
        chartView.visibility = if (hasInput) View.VISIBLE else View.INVISIBLE

        chartView.setData(monthlyTaxes)
        if (!hasInput) {
            trendDetailCard.visibility = View.GONE
            return
        }
        // max and min cannot fail here, because computeMonthlyTaxes has just filled all 12
        // entries.
        val peak = monthlyTaxes.max()
        val low = monthlyTaxes.min()
        // Dividing by 12 matches the list size, so this is the plain monthly mean.
        val avg = monthlyTaxes.sum() / 12.0
        trendPeakView.text = fmt(peak)
        trendLowView.text = fmt(low)
        trendAvgView.text = fmt(avg)

        // 默认选中峰值（仅首次进入时；下钻区可由用户点切换）
        if (selectedMonth < 0) {
            selectedMonth = monthlyTaxes.indexOf(peak)
            chartView.setSelectedIndex(selectedMonth)
        }
        refreshTrendDetail()
    }

    /**
     * Reads CalcPrefs again instead of taking arguments, because chart taps call it outside
     * refresh. Any index outside 0..11 hides the card.
     */
    private fun refreshTrendDetail() {
        if (selectedMonth < 0 || selectedMonth >= 12) {
            trendDetailCard.visibility = View.GONE
            return
        }
        val monthly = CalcPrefs.monthlySalary
        val social = CalcPrefs.socialInsuranceMonthly
        val special = CalcPrefs.loadDeductionMonthlyTotal()
        // Converts to a month count: selectedMonth 2 becomes m 3, so the income row shows 3 times
        // the monthly salary.
        val m = selectedMonth + 1
        val step = ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(monthly, m, social, special)
        )
        // Income and base rows are cumulative up to month m. The tax row is that month's tax from
        // the shared list, and the net row is a single month: salary minus social minus that tax.
        val rows = listOf(
            ResultRow(getString(R.string.annual_trend_income), fmt(monthly * m)),
            ResultRow(getString(R.string.annual_trend_tax), fmt(monthlyTaxes[selectedMonth]), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.annual_trend_net), fmt(monthly - social - monthlyTaxes[selectedMonth])),
            ResultRow(getString(R.string.annual_trend_base), fmt(step.taxableCumulative)),
            ResultRow(getString(R.string.annual_trend_rate), percent(step.bracket.rate))
        )
        ResultRenderer.render(trendDetailContainer, rows)
        trendDetailCard.visibility = View.VISIBLE
    }

    /**
     * The calculator result provides both taxes and the standalone bracket. The merged bracket is
     * looked up here from the annual table, using the combined taxable income.
     */
    private fun refreshBonus(monthly: Double, social: Double, special: Double) {
        val bonus = bonusAmountField.value()
        val other = bonusOtherField.value()
        val r = ComprehensiveIncomeCalculator.compareAnnualBonus(
            BonusInput(bonusAmount = bonus, otherAnnualIncome = other,
                annualSocialInsurance = social * 12, annualSpecialDeduction = special * 12)
        )

        // 单独计税板块
        ResultRenderer.render(bonusStandaloneContainer, listOf(
            ResultRow(getString(R.string.annual_bonus_tax), fmt(r.standaloneTax), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.annual_bonus_net), fmt(r.standaloneNet)),
            ResultRow(getString(R.string.annual_bonus_bracket), percent(r.standaloneBracket.rate))
        ))

        // 并入综合所得板块：税率档按合并后的应纳税所得额确定
        val mergedTaxable = (other + bonus - deductions(social, special)).coerceAtLeast(0.0)
        val mergedBracket = TaxTables.ANNUAL.bracketOf(mergedTaxable)
        ResultRenderer.render(bonusMergedContainer, listOf(
            ResultRow(getString(R.string.annual_bonus_merged_tax), fmt(r.mergedTax), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.annual_bonus_net), fmt(r.mergedNet)),
            ResultRow(getString(R.string.annual_bonus_bracket), percent(mergedBracket.rate))
        ))

        // 按差额给出结论；差额为 0 时提示两种方式相同
        val diff = Money.round(Math.abs(r.mergedMinusStandalone))
        bonusConclusionView.text = when {
            diff <= 0.0 -> getString(R.string.annual_bonus_same)
            r.recommended == MergeChoice.STANDALONE -> getString(R.string.annual_bonus_recommend_standalone, fmt(diff))
            else -> getString(R.string.annual_bonus_recommend_merged, fmt(diff))
        }

        // Rendered only while expanded. The first row shows the bonus spread over 12 months, e.g.
        // 30000 gives 2500. The last row keeps the signed merged-minus-standalone difference,
        // unlike the conclusion.
        if (formulaExpanded) {
            ResultRenderer.render(bonusFormulaContainer, listOf(
                ResultRow(getString(R.string.annual_bonus_formula_base),
                    getString(R.string.annual_bonus_formula_base_value, fmt(bonus / 12))),
                ResultRow(getString(R.string.annual_bonus_formula_standalone),
                    getString(R.string.annual_bonus_formula_standalone_text,
                        fmt(bonus), percent(r.standaloneBracket.rate), fmt(r.standaloneBracket.quickDeduction), fmt(r.standaloneTax))),
                ResultRow(getString(R.string.annual_bonus_formula_merged),
                    getString(R.string.annual_bonus_formula_merged_text, fmt(other + bonus), fmt(deductions(social, special)))),
                ResultRow(getString(R.string.annual_bonus_diff), fmt(r.mergedMinusStandalone))
            ))
        }
    }

    /**
     * Repeats the overview's settlement call with the same inputs, so both cards agree. The
     * prepaid row is the 12-month withholding sum.
     */
    private fun refreshSettlementSummary(monthly: Double, social: Double, special: Double) {
        // 汇算简要预估
        val settlement = ComprehensiveIncomeCalculator.annualSettlement(
            SettlementInput(
                annualIncome = monthly * 12,
                annualSocialInsurance = social * 12,
                annualSpecialDeduction = special * 12,
                prepaidTaxTotal = monthlyTaxes.sum()
            )
        )
        val rows = mutableListOf<ResultRow>()
        rows.add(ResultRow(getString(R.string.annual_settle_income), fmt(settlement.totalIncome)))
        rows.add(ResultRow(getString(R.string.annual_settle_deduction), fmt(settlement.deductions)))
        rows.add(ResultRow(getString(R.string.annual_settle_base), fmt(settlement.taxableIncome), RowStyle.HIGHLIGHT))
        rows.add(ResultRow(getString(R.string.annual_settle_tax), fmt(settlement.taxPayable)))
        rows.add(ResultRow(getString(R.string.annual_settle_prepaid), fmt(monthlyTaxes.sum())))
        // Refund, pay or none follows the sign of refundOrPay. Only a refund gets POSITIVE style;
        // paying and the zero case stay NORMAL.
        val verdict = when {
            settlement.refundOrPay > 0 -> getString(R.string.annual_settle_refund, fmt(settlement.refund))
            settlement.refundOrPay < 0 -> getString(R.string.annual_settle_pay, fmt(settlement.additionalTax))
            else -> getString(R.string.annual_settle_none)
        }
        rows.add(ResultRow(getString(R.string.annual_settle_conclusion), verdict,
            if (settlement.refundOrPay > 0) RowStyle.POSITIVE else RowStyle.NORMAL))
        // The hero views receive the whole settlement result, so their verdict comes from the same
        // figures as the rows.
        SettlementHeroBinder.bind(requireContext(), settlementHeroVerdict, settlementHeroHint, settlement)
        ResultRenderer.render(settleSummaryContainer, rows)
    }

    // ── 工具 ──────────────────────────────────────────────────────────────────

    private fun fmt(value: Double): String = "¥" + Money.format(value)
    private fun percent(rate: Double): String = Money.formatPercent(rate)
    /**
     * Multiplies by screen density and truncates toward zero, e.g. 8dp at density 2.75 gives 22
     * pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    // 全年扣除合计：社保 + 基本减除费用 60000 + 专项附加扣除
    private fun deductions(social: Double, special: Double): Double = social * 12 + ComprehensiveIncomeCalculator.ANNUAL_BASIC + special * 12

    /**
     * A null actionRes means the row gets no link; timeRes and descRes are string resources shown
     * as the body and caption lines.
     */
    private class TimelineNode(
        val timeRes: Int,
        val descRes: Int,
        val actionRes: Int?
    )
}
