/*
 * Compares a full year's take-home pay when the annual bonus is taxed separately versus merged
 * into comprehensive income, recalculating every time the bonus amount changes. onViewCreated
 * binds the views and the single bonus field, then calls refresh. refresh reads salary, social
 * insurance and special deductions from CalcPrefs and combines the salary's after-tax amount with
 * each bonus option. It then fills the two result cards, the signed year gap, the two comparison
 * bars and the recommendation bar. All lateinit views must be bound before the first refresh,
 * since refresh writes to every one of them.
 */
package com.lornera.taxcalchelper.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.BonusInput
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.MergeChoice
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.bonus.AnnualBonusActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.TabShell
import kotlin.math.abs

// 年终奖单独计税与并入综合所得的全年税后对比
class BonusNetDiffTabFragment : Fragment() {

    private lateinit var bonusField: FormFieldView
    private lateinit var standaloneCard: LinearLayout
    private lateinit var mergedCard: LinearLayout
    private lateinit var recommendBar: LinearLayout
    private lateinit var recommendText: TextView
    private lateinit var summaryContainer: LinearLayout
    private lateinit var gapValueView: TextView
    private lateinit var barStandalone: View
    private lateinit var barMerged: View

    /**
     * The layout holds several sections, and onViewCreated chooses which ones this tab shows.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_side_income, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabShell.bindDecor(view, R.drawable.bg_tab_bonus)
        view.findViewById<TextView>(R.id.tv_page_title).setText(R.string.shell_shsfcs_bonus_title)
        view.findViewById<TextView>(R.id.tv_page_subtitle).setText(R.string.shell_shsfcs_bonus_subtitle)

        view.findViewById<View>(R.id.bonus_duel_shell).visibility = View.VISIBLE
        view.findViewById<View>(R.id.bonus_bottom_bar).visibility = View.VISIBLE
        view.findViewById<View>(R.id.side_income_legacy).visibility = View.GONE
        view.findViewById<View>(R.id.tv_ledger_action).visibility = View.GONE

        standaloneCard = view.findViewById(R.id.standalone_card)
        mergedCard = view.findViewById(R.id.merged_card)
        recommendBar = view.findViewById(R.id.recommend_bar)
        recommendText = view.findViewById(R.id.tv_recommend)
        summaryContainer = view.findViewById(R.id.result_container)
        gapValueView = view.findViewById(R.id.tv_year_gap_value)
        barStandalone = view.findViewById(R.id.bar_standalone)
        barMerged = view.findViewById(R.id.bar_merged)
        view.findViewById<TextView>(R.id.tv_year_gap_label).setText(R.string.shell_shsfcs_bonus_year_gap)

        val form = view.findViewById<LinearLayout>(R.id.form_container)
        // The field starts at 60000.0 and is the only input here; every change re-runs refresh,
        // which also reads the salary and deduction values saved in CalcPrefs.
        bonusField = form.addFormField(R.string.annual_bonus_amount, FieldType.AMOUNT, 60000.0)
        bonusField.setOnValueChanged { refresh() }

        view.findViewById<TextView>(R.id.btn_bonus_detail).setOnClickListener {
            startActivity(Intent(requireContext(), AnnualBonusActivity::class.java))
        }
        // This first call draws the cards from the default bonus before the user edits anything.
        refresh()
    }

    private fun refresh() {
        val bonus = bonusField.value()
        val monthlySalary = CalcPrefs.monthlySalary
        val monthlyIns = CalcPrefs.socialInsuranceMonthly
        // Salary, insurance and deductions are read fresh on each refresh, so edits saved
        // elsewhere show up the next time the bonus changes.
        val monthlySpecial = DeductionCalculator.calculate(CalcPrefs.loadDeductionInput()).monthlyTotal
        // 全年累计预扣个税按第 12 个月计算
        val salary = SalaryInput(monthlySalary, 12, monthlyIns, monthlySpecial)
        val withholding = ComprehensiveIncomeCalculator.cumulativeWithholding(salary)
        val year = monthlySalary * 12
        val yearIns = monthlyIns * 12
        // 全年工资税后 = 12 × 月薪 − 12 × 社保 − 全年累计预扣个税
        val salaryYearNet = year - yearIns - withholding.taxCumulative
        val yearSpecial = monthlySpecial * 12
        val cmp = ComprehensiveIncomeCalculator.compareAnnualBonus(
            BonusInput(bonus, year, yearIns, yearSpecial)
        )
        // salaryYearNet is added to both totals, so the gap depends only on the two bonus nets,
        // apart from rounding. For example, nets of 55000 alone and 54000 merged give a gap of
        // -1000 whatever the salary is.
        val standaloneTotal = Money.round(cmp.standaloneNet + salaryYearNet)
        val mergedTotal = Money.round(salaryYearNet + cmp.mergedNet)
        val gap = Money.round(mergedTotal - standaloneTotal)

        ResultRenderer.render(standaloneCard, listOf(
            ResultRow(getString(R.string.shell_shsfcs_bonus_alone_year), fmt(standaloneTotal), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.annual_bonus_net), fmt(cmp.standaloneNet))
        ))
        ResultRenderer.render(mergedCard, listOf(
            ResultRow(getString(R.string.shell_shsfcs_bonus_merge_year), fmt(mergedTotal), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.annual_bonus_net), fmt(cmp.mergedNet))
        ))
        ResultRenderer.render(summaryContainer, listOf(
            ResultRow(
                getString(R.string.shell_shsfcs_bonus_year_gap),
                "${if (gap >= 0) "+" else ""}${fmt(gap)}",
                if (gap >= 0) RowStyle.POSITIVE else RowStyle.NEGATIVE
            )
        ))
        // This repeats the signed text from the summary row; a gap of exactly zero is shown with a
        // "+".
        gapValueView.text = "${if (gap >= 0) "+" else ""}${fmt(gap)}"

        // 两条对比柱按全年税后占比分配宽度，限制在 15%–85% 之间
        val total = (standaloneTotal + mergedTotal).coerceAtLeast(1.0)
        val wStand = (standaloneTotal / total).toFloat().coerceIn(0.15f, 0.85f)
        val wMerge = (mergedTotal / total).toFloat().coerceIn(0.15f, 0.85f)
        (barStandalone.layoutParams as LinearLayout.LayoutParams).weight = wStand
        (barMerged.layoutParams as LinearLayout.LayoutParams).weight = wMerge
        // The layout params are changed in place, so each bar needs requestLayout before its new
        // weight takes effect.
        barStandalone.requestLayout()
        barMerged.requestLayout()

        // This difference comes from the calculator's own mergedMinusStandalone rather than from
        // the rounded totals. The bar is hidden when the difference rounds below one cent.
        val diff = Money.round(abs(cmp.mergedMinusStandalone))
        recommendBar.visibility = if (diff >= 0.01) View.VISIBLE else View.GONE
        // The text is set even while the bar is hidden. Any recommendation other than STANDALONE
        // gets the merged wording.
        recommendText.text = if (cmp.recommended == MergeChoice.STANDALONE) {
            getString(R.string.annual_bonus_recommend_standalone, fmt(diff))
        } else {
            getString(R.string.annual_bonus_recommend_merged, fmt(diff))
        }
    }

    /**
     * Adds a yuan sign in front of Money.format's output; a negative gap gets its minus sign only
     * if Money.format supplies one.
     */
    private fun fmt(v: Double) = "¥" + Money.format(v)
}
