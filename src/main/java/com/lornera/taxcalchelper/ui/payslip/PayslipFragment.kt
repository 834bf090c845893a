/*
 * Drives a salary tax screen that keeps two input sets, a monthly one and an annual one, and shows
 * withholding results for whichever set is visible. Every edit goes through the change callback
 * set in addField. That callback saves some monthly values to CalcPrefs, marks annual edits,
 * copies monthly ×12 into annual fields the user has not touched, and then calls refresh. refresh
 * chooses refreshMonthly or refreshAnnual for the headline cells, rebuilds the detail rows with a
 * separate calculation, and updates the deduction note. onResume reads back the special deduction
 * and fixed cost written by other screens before it syncs and redraws.
 */
package com.lornera.taxcalchelper.ui.payslip

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.store.HistoryRecord
import com.lornera.taxcalchelper.store.HistoryStore
import com.lornera.taxcalchelper.tax.ComprehensiveIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SalaryInput
import com.lornera.taxcalchelper.tax.SalaryResult
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.CalculatorActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.deduction.DeductionActivity
import com.lornera.taxcalchelper.ui.fixedcost.FixedCostActivity
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.SegmentedView
import com.lornera.taxcalchelper.ui.widget.WageBreakdownView

import java.util.LinkedHashMap

/**
 * 工资发放详情页 Fragment。
 *
 * 负责月度/年度两套表单、结果渲染，以及跳转到社保、专项附加扣除、固定费用等独立页面。
 *
 * 默认显示「月度计算」。
 * 切换「年度计算」时，未被编辑过的年度字段按当前月度值 ×12 联动，并按 12 个月累计预扣口径计算全年税额与到手收入。
 */
class PayslipFragment : Fragment() {

    /** 输入字段声明（key + 文案 + 单位 + 默认值）。 */
    private class Field(
        val key: String,
        val labelRes: Int,
        val type: FieldType,
        val suffix: String,
        val defaultValue: Double,
        val actionRes: Int? = null
    )

    // ---- 月度视图输入 ----
    private val monthlyFields = LinkedHashMap<String, FormFieldView>()

    // ---- 年度视图输入：用户编辑后不被月度联动覆盖 ----
    private val annualFields = LinkedHashMap<String, FormFieldView>()

    /** 已被用户手动编辑过的年度字段 key。 */
    private val annualEdited = mutableSetOf<String>()

    // ---- 渲染控件 ----
    private lateinit var netView: TextView
    private lateinit var netCaptionView: TextView
    private lateinit var taxView: TextView
    private lateinit var taxCaptionView: TextView
    private lateinit var netCellView: TextView
    private lateinit var netCellCaptionView: TextView
    private lateinit var rateView: TextView
    private lateinit var rateCaptionView: TextView
    private lateinit var breakdownView: WageBreakdownView
    private lateinit var deductionNoteView: TextView
    private lateinit var detailContainer: LinearLayout

    /**
     * false shows the monthly container; true shows the annual one and switches the headline cells
     * to annual figures. It is saved and restored with the instance state.
     */
    private var isAnnualMode = false
    /**
     * Month count passed to the monthly calculation. The field callback clamps it to 1..12, but a
     * value read from CalcPrefs or the bundle at start is used as read.
     */
    private var monthsPaid: Int = 12

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_payslip, container, false)

    /**
     * Order matters here. The result views must be bound before refresh reads them. The monthly
     * form must exist before the annual form and any sync, because syncAnnualFromMonthly reads
     * monthlyFields. applyMode runs before refresh so only the container for the restored mode is
     * visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.mode_cards).visibility = View.GONE

        netView = view.findViewById(R.id.tv_net)
        netCaptionView = view.findViewById(R.id.tv_net_caption)
        taxView = view.findViewById(R.id.tv_tax)
        taxCaptionView = view.findViewById(R.id.tv_tax_caption)
        netCellView = view.findViewById(R.id.tv_net_cell)
        netCellCaptionView = view.findViewById(R.id.tv_net_cell_caption)
        rateView = view.findViewById(R.id.tv_rate)
        rateCaptionView = view.findViewById(R.id.tv_rate_caption)
        breakdownView = view.findViewById(R.id.wage_breakdown)
        deductionNoteView = view.findViewById(R.id.tv_deduction_note)
        detailContainer = view.findViewById(R.id.detail_container)

        // With a bundle, the saved month count and mode are used. Without one, the month count
        // comes from CalcPrefs and the screen opens in monthly mode.
        monthsPaid = savedInstanceState?.getInt(KEY_MONTHS) ?: CalcPrefs.monthsPaid
        isAnnualMode = savedInstanceState?.getBoolean(KEY_ANNUAL_MODE) ?: false

        buildMonthlyForm(view, savedInstanceState)
        buildAnnualForm(view, savedInstanceState)
        bindSegment(view)
        bindActions(view)
        applyMode()
        refresh()
    }

    /**
     * Only annual fields the user edited are written, each as a double under its own key.
     * buildAnnualForm treats a present key as proof of an edit, so untouched annual fields are
     * rebuilt from monthly ×12 instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_MONTHS, monthsPaid)
        outState.putBoolean(KEY_ANNUAL_MODE, isAnnualMode)
        annualEdited.forEach { key -> annualFields[key]?.let { outState.putDouble(key, it.value()) } }
    }

    /**
     * This also runs right after onViewCreated on first display, so refresh runs twice at that
     * point.
     */
    override fun onResume() {
        super.onResume()
        // 从专项附加扣除或固定费用页返回时，把最新录入值同步回月度字段并重算。
        val monthly = CalcPrefs.loadDeductionMonthlyTotal()
        // The special deduction and fixed cost must be updated before the sync, so that the annual
        // fields pick up the new values times 12.
        monthlyFields[KEY_SPECIAL]?.setValueSilent(monthly)
        monthlyFields[KEY_FIXED]?.setValueSilent(CalcPrefs.fixedMonthlyCost)
        syncAnnualFromMonthly()
        refresh()
    }

    // region 表单构建

    private fun buildMonthlyForm(root: View, savedInstanceState: Bundle?) {
        val container = root.findViewById<LinearLayout>(R.id.monthly_container)
        // 从专项附加扣除数据页同步真实月度合计。
        val savedDeductionMonthly = CalcPrefs.loadDeductionMonthlyTotal()
        // The special deduction starts from the deduction screen's stored total, not from a
        // CalcPrefs field of its own. The months field starts from monthsPaid, which has already
        // been restored.
        val fields = listOf(
            Field(KEY_MONTHLY, R.string.payslip_field_salary, FieldType.AMOUNT, "元", CalcPrefs.monthlySalary),
            Field(KEY_SOCIAL, R.string.payslip_field_social, FieldType.AMOUNT, "元", CalcPrefs.socialInsuranceMonthly, R.string.payslip_action_social),
            Field(KEY_SPECIAL, R.string.payslip_field_special, FieldType.AMOUNT, "元", savedDeductionMonthly, R.string.payslip_action_special),
            Field(KEY_FIXED, R.string.payslip_field_fixed, FieldType.AMOUNT, "元", CalcPrefs.fixedMonthlyCost, R.string.payslip_action_fixed),
            Field(KEY_MONTHS, R.string.payslip_field_months, FieldType.INT, "个月", monthsPaid.toDouble())
        )
        fields.forEach { spec ->
            // The months count is saved as an int and already restored into monthsPaid, its default.
            val restored = savedInstanceState?.takeIf { it.containsKey(spec.key) && spec.key != KEY_MONTHS }?.getDouble(spec.key)
            val view = addField(container, spec, restored ?: spec.defaultValue)
            // Keyed by spec.key. The LinkedHashMap keeps the fields in form order.
            monthlyFields[spec.key] = view
        }
    }

    private fun buildAnnualForm(root: View, savedInstanceState: Bundle?) {
        val container = root.findViewById<LinearLayout>(R.id.annual_container)
        // 初始默认：按月度值 ×12
        val monthly = CalcPrefs.monthlySalary
        val social = CalcPrefs.socialInsuranceMonthly
        val deductionMonthly = CalcPrefs.loadDeductionMonthlyTotal()
        val fixed = CalcPrefs.fixedMonthlyCost
        // Defaults are read from CalcPrefs when the form is built; for example, a stored salary of
        // 8000 gives an annual income default of 96000.
        val fields = arrayOf(
            Field(KEY_ANNUAL_INCOME, R.string.payslip_annual_income, FieldType.AMOUNT, "元", monthly * 12),
            Field(KEY_ANNUAL_SOCIAL, R.string.payslip_annual_social, FieldType.AMOUNT, "元", social * 12),
            Field(KEY_ANNUAL_SPECIAL, R.string.payslip_annual_special, FieldType.AMOUNT, "元", deductionMonthly * 12),
            Field(KEY_ANNUAL_FIXED, R.string.payslip_annual_fixed, FieldType.AMOUNT, "元", fixed * 12)
        )
        fields.forEach { spec ->
            val restored = savedInstanceState?.takeIf { it.containsKey(spec.key) }?.getDouble(spec.key)
            // A value in the bundle was saved only because it had been edited, so it is marked as
            // edited again and stays unlinked from the monthly fields.
            if (restored != null) annualEdited.add(spec.key)
            val view = addField(container, spec, restored ?: spec.defaultValue)
            annualFields[spec.key] = view
        }
    }

    /**
     * Creates a FormFieldView, wires its change callback, and binds its spec and value. It adds
     * the field at full width, or, when the spec has an action, in a row next to a clickable link.
     */
    private fun addField(container: LinearLayout, spec: Field, value: Double): FormFieldView {
        val field = FormFieldView(requireContext())
        field.setOnValueChanged {
            when (spec.key) {
                // Salary, social insurance and fixed cost are saved to CalcPrefs as typed. The
                // special deduction has no branch here, so its stored value comes only from the
                // deduction screen.
                KEY_MONTHLY -> CalcPrefs.monthlySalary = it
                KEY_SOCIAL -> CalcPrefs.socialInsuranceMonthly = it
                KEY_FIXED -> CalcPrefs.fixedMonthlyCost = it
                // The key must be marked before the sync below; otherwise syncAnnualFromMonthly
                // would overwrite the value the user just typed with monthly ×12.
                KEY_ANNUAL_INCOME, KEY_ANNUAL_SOCIAL, KEY_ANNUAL_SPECIAL, KEY_ANNUAL_FIXED -> annualEdited.add(spec.key)
                KEY_MONTHS -> {
                    // 0 becomes 1 and 15 becomes 12. Only monthsPaid is clamped; the field itself
                    // is not updated by this line.
                    monthsPaid = it.toInt().coerceIn(1, 12)
                    CalcPrefs.monthsPaid = monthsPaid
                }
            }
            // 月度任一输入变化 → 年度模板按月度 ×12 更新（仅非被编辑字段）
            if (spec.key != KEY_MONTHS) syncAnnualFromMonthly()
            refresh()
        }
        field.bind(
            FieldSpec(spec.key, spec.labelRes, spec.type, "0", value, suffix = spec.suffix),
            value
        )
        if (spec.actionRes == null) {
            container.addView(field, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return field
        }

        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        // A width of 0 with weight 1 lets the field take all the horizontal space the action link
        // does not need.
        row.addView(field, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val action = TextView(requireContext()).apply {
            setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_600))
            setText(spec.actionRes)
            // Leaves an 8 dp gap between the field and its link.
            setPadding(dp(8), 0, 0, 0)
            isClickable = true
            setOnClickListener { onFieldAction(spec.key) }
        }
        row.addView(action, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.addView(row, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return field
    }

    private fun onFieldAction(key: String) {
        when (key) {
            // The social link opens the general calculator with a tool id string. The other two
            // links open their own screens, whose saved values onResume reads back on return.
            KEY_SOCIAL -> startActivity(CalculatorActivity.intent(requireContext(), "social_insurance"))
            KEY_SPECIAL -> startActivity(Intent(requireContext(), DeductionActivity::class.java))
            KEY_FIXED -> startActivity(Intent(requireContext(), FixedCostActivity::class.java))
        }
    }

    /** 把月度值 ×12 同步到「未被编辑过」的年度字段。 */
    private fun syncAnnualFromMonthly() {
        // Reads the current monthly form values rather than CalcPrefs; a missing field counts as
        // 0.
        val monthly = monthlyFields[KEY_MONTHLY]?.value() ?: 0.0
        val social = monthlyFields[KEY_SOCIAL]?.value() ?: 0.0
        val special = monthlyFields[KEY_SPECIAL]?.value() ?: 0.0
        val fixed = monthlyFields[KEY_FIXED]?.value() ?: 0.0
        val defaults = mapOf(
            KEY_ANNUAL_INCOME to monthly * 12,
            KEY_ANNUAL_SOCIAL to social * 12,
            KEY_ANNUAL_SPECIAL to special * 12,
            KEY_ANNUAL_FIXED to fixed * 12
        )
        // Example: with salary 10000 and an edited annual income, annual income keeps the typed
        // value while annual social, special and fixed still follow ×12. Keys are only ever added
        // to annualEdited in this class, so an edited field stays unlinked for the fragment's life
        // and across restores.
        defaults.forEach { (key, value) ->
            if (key !in annualEdited) annualFields[key]?.setValueSilent(value)
        }
    }

    // endregion

    // region 模式切换

    private fun bindSegment(root: View) {
        // setItems takes the labels, the index selected at start and a listener; index 1 means
        // annual.
        root.findViewById<SegmentedView>(R.id.segment_scope).apply {
            setItems(
                listOf(
                    getString(R.string.payslip_segment_month),
                    getString(R.string.payslip_segment_annual)
                ),
                if (isAnnualMode) 1 else 0
            ) {
                isAnnualMode = (it == 1)
                applyMode()
                // Syncing on a switch makes the annual form show the latest monthly values before
                // it is drawn.
                syncAnnualFromMonthly()
                refresh()
            }
        }
    }

    private fun applyMode() {
        // Returns early when the fragment has no view.
        val root = view ?: return
        root.findViewById<View>(R.id.monthly_container).visibility =
            if (isAnnualMode) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.annual_container).visibility =
            if (isAnnualMode) View.VISIBLE else View.GONE
    }

    // endregion

    // region 动作区

    private fun bindActions(root: View) {
        root.findViewById<View>(R.id.iv_help).setOnClickListener { showHelpDialog() }
        root.findViewById<TextView>(R.id.btn_save).setOnClickListener { saveSample() }
    }

    private fun showHelpDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.payslip_help)
            .setMessage(R.string.payslip_help_text)
            .setPositiveButton(R.string.common_confirm, null)
            .show()
    }

    // endregion

    // region 渲染

    private fun refresh() {
        // Skips drawing when the fragment has no view.
        val root = view ?: return
        if (isAnnualMode) refreshAnnual(root) else refreshMonthly(root)
        // The detail rows run their own calculation from the current mode's inputs, separate from
        // the headline calculation above.
        ResultRenderer.render(detailContainer, detailRows())
        refreshDeductionNote(root)
    }

    /**
     * Fixed cost plays no part in the monthly figures. The headline shows net income in two cells,
     * plus this month's tax and the effective rate.
     */
    private fun refreshMonthly(root: View) {
        val monthly = monthlyFields[KEY_MONTHLY]?.value() ?: 0.0
        val social = monthlyFields[KEY_SOCIAL]?.value() ?: 0.0
        val special = monthlyFields[KEY_SPECIAL]?.value() ?: 0.0
        val result = calculate(monthly, social, special, monthsPaid)

        netCaptionView.setText(R.string.payslip_net_caption)
        netView.text = fmt(result.netIncome)
        taxCaptionView.setText(R.string.payslip_tax_caption)
        taxView.text = fmt(result.taxThisMonth)
        netCellCaptionView.setText(R.string.payslip_cell_net)
        netCellView.text = fmt(result.netIncome)
        rateCaptionView.setText(R.string.payslip_rate_caption)
        rateView.text = percent(result.effectiveRate)
        breakdownView.setData(monthly, social, result.taxThisMonth, result.netIncome)
    }

    private fun refreshAnnual(root: View) {
        val income = annualFields[KEY_ANNUAL_INCOME]?.value() ?: 0.0
        val social = annualFields[KEY_ANNUAL_SOCIAL]?.value() ?: 0.0
        val special = annualFields[KEY_ANNUAL_SPECIAL]?.value() ?: 0.0
        val fixed = annualFields[KEY_ANNUAL_FIXED]?.value() ?: 0.0
        // 年度模式按 12 个月累计预扣预缴口径计算。
        val result = calculate(income / 12.0, social / 12.0, special / 12.0, 12)
        // Net equals annual income minus annual social insurance minus the tax accumulated over 12
        // months. For example, income 120000 and social 12000 give 108000 minus that tax.
        val net = income - social - result.taxCumulative
        // 扣除固定费用后的可支配（参考）
        val disposable = net - fixed

        netCaptionView.setText(R.string.payslip_annual_net)
        netView.text = fmt(net)
        taxCaptionView.setText(R.string.payslip_annual_tax)
        taxView.text = fmt(result.taxCumulative)
        netCellCaptionView.setText(R.string.payslip_annual_net_label)
        netCellView.text = fmt(net)
        // In annual mode the rate cell shows the disposable amount instead of a percentage.
        rateCaptionView.setText(R.string.payslip_annual_disposable)
        rateView.text = fmt(disposable)
        breakdownView.setData(income, social, result.taxCumulative, net)
    }

    private fun calculate(monthly: Double, social: Double, special: Double, months: Int): SalaryResult =
        ComprehensiveIncomeCalculator.cumulativeWithholding(
            SalaryInput(monthly, months, social, special))

    private fun refreshDeductionNote(root: View) {
        // Annual mode shows the annual special total and monthly mode shows the monthly one. A
        // value of 0 or below shows the empty note instead.
        val special = if (isAnnualMode) annualFields[KEY_ANNUAL_SPECIAL]?.value() ?: 0.0
                      else monthlyFields[KEY_SPECIAL]?.value() ?: 0.0
        deductionNoteView.text = if (special > 0) {
            getString(R.string.payslip_deduction_note, Money.format(special))
        } else {
            getString(R.string.payslip_deduction_empty)
        }
    }

    private fun detailRows(): List<ResultRow> {
        // Annual inputs are turned back into per-month values and run over 12 months, so both
        // modes use the same row layout.
        val months = if (isAnnualMode) 12 else monthsPaid
        val monthly = if (isAnnualMode) {
            (annualFields[KEY_ANNUAL_INCOME]?.value() ?: 0.0) / 12.0
        } else monthlyFields[KEY_MONTHLY]?.value() ?: 0.0
        val social = if (isAnnualMode) {
            (annualFields[KEY_ANNUAL_SOCIAL]?.value() ?: 0.0) / 12.0
        } else monthlyFields[KEY_SOCIAL]?.value() ?: 0.0
        val special = if (isAnnualMode) {
            (annualFields[KEY_ANNUAL_SPECIAL]?.value() ?: 0.0) / 12.0
        } else monthlyFields[KEY_SPECIAL]?.value() ?: 0.0

        val r = calculate(monthly, social, special, months)
        return listOf(
            ResultRow(getString(R.string.payslip_detail_income), fmt(monthly * months)),
            ResultRow(getString(R.string.payslip_detail_basic), fmt(ComprehensiveIncomeCalculator.MONTHLY_BASIC * months)),
            ResultRow(getString(R.string.payslip_detail_social), fmt(social * months)),
            ResultRow(getString(R.string.payslip_detail_special), fmt(special * months)),
            ResultRow(getString(R.string.payslip_detail_base), fmt(r.taxableCumulative), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.payslip_detail_rate), percent(r.bracket.rate)),
            ResultRow(getString(R.string.payslip_detail_quick), fmt(r.bracket.quickDeduction)),
            ResultRow(getString(R.string.payslip_detail_effective), percent(r.effectiveRate)),
            ResultRow(getString(R.string.result_note),
                getString(R.string.payslip_detail_note), RowStyle.CAPTION)
        )
    }

    // endregion

    // region 保存

    private fun saveSample() {
        // Always records the monthly form and monthsPaid, whatever mode is shown, so a save made
        // in annual mode still stores monthly inputs.
        val monthly = monthlyFields[KEY_MONTHLY]?.value() ?: 0.0
        val social = monthlyFields[KEY_SOCIAL]?.value() ?: 0.0
        val special = monthlyFields[KEY_SPECIAL]?.value() ?: 0.0
        val fixed = monthlyFields[KEY_FIXED]?.value() ?: 0.0
        val result = calculate(monthly, social, special, monthsPaid)
        // History params use the KEY_ constants. Their strings equal the public HISTORY_KEY_
        // constants, so readers of the record can look values up by those public names.
        HistoryStore.add(
            HistoryRecord(
                toolId = TOOL_PAYSLIP,
                title = getString(R.string.payslip_title),
                summary = getString(R.string.payslip_history_summary,
                    fmt(result.taxThisMonth), fmt(result.netIncome)),
                timestamp = System.currentTimeMillis(),
                params = linkedMapOf(
                    KEY_MONTHLY to monthly, KEY_SOCIAL to social,
                    KEY_SPECIAL to special, KEY_FIXED to fixed,
                    KEY_MONTHS to monthsPaid.toDouble()
                )
            )
        )
        Toast.makeText(requireContext(), R.string.payslip_saved, Toast.LENGTH_SHORT).show()
    }

    // endregion

    private fun fmt(value: Double) = "¥" + Money.format(value)
    private fun percent(rate: Double) = Money.formatPercent(rate)
    /**
     * Truncates toward zero: 8 dp at density 2.75 gives 22 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Tool id stored with each saved history record.
        const val TOOL_PAYSLIP = "payslip"
        // Public keys for reading a saved record's params. Each must keep the same string as the
        // private KEY_ constant used when saving.
        const val HISTORY_KEY_SALARY = "salary"
        const val HISTORY_KEY_SOCIAL = "social"
        const val HISTORY_KEY_SPECIAL = "special"
        const val HISTORY_KEY_FIXED = "fixed_cost"
        const val HISTORY_KEY_MONTHS = "months"

        // These keys serve as field keys and as bundle keys. In the bundle, KEY_MONTHS is stored
        // as an int, KEY_ANNUAL_MODE as a boolean and the annual field keys as doubles.
        private const val KEY_MONTHLY = "salary"
        private const val KEY_SOCIAL = "social"
        private const val KEY_SPECIAL = "special"
        private const val KEY_FIXED = "fixed_cost"
        private const val KEY_MONTHS = "months"
        private const val KEY_ANNUAL_INCOME = "annual_income"
        private const val KEY_ANNUAL_SOCIAL = "annual_social"
        private const val KEY_ANNUAL_SPECIAL = "annual_special"
        private const val KEY_ANNUAL_FIXED = "annual_fixed"
        private const val KEY_ANNUAL_MODE = "annual_mode"
    }
}
