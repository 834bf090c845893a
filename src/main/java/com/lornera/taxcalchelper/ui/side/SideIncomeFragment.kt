/*
 * Builds the side-income tab from three parts: a tool list that can be filtered by group, a
 * collapsible block of three tax bracket tables, and a ledger of side-income records kept in
 * SideIncomeStore. onViewCreated binds every view field first, then wires the filter, toggle and
 * buttons, then renders all three parts. The ledger is never edited in place: the add dialog, each
 * row's delete icon and the clear confirmation all write to SideIncomeStore and then call
 * refreshLedger, which reloads and rebuilds the rows and the summary. The filter segment changes
 * only filterGroup and rebuilds the tool list.
 */
package com.lornera.taxcalchelper.ui.side

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.SideIncomeRecord
import com.lornera.taxcalchelper.store.SideIncomeStore
import com.lornera.taxcalchelper.store.SideIncomeType
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.TaxBracketTable
import com.lornera.taxcalchelper.tax.TaxTables
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.tool.ToolGroup
import com.lornera.taxcalchelper.tool.ToolRegistry
import com.lornera.taxcalchelper.tool.ToolSpec
import com.lornera.taxcalchelper.ui.calc.CalculatorActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.SegmentedView
import com.lornera.taxcalchelper.ui.widget.SelectDialog
import com.lornera.taxcalchelper.ui.widget.enableCardRipple

/** 副业Tab：工具入口（按分组）+ 税率表 + 副业收入明细台账。 */
class SideIncomeFragment : Fragment() {

    /**
     * These lateinit view fields are assigned only in onViewCreated, so any render or refresh call
     * made before then throws UninitializedPropertyAccessException.
     */
    private lateinit var toolsContainer: LinearLayout
    private lateinit var rateContainer: LinearLayout
    private lateinit var rateToggleView: TextView
    private lateinit var ledgerContainer: LinearLayout
    private lateinit var ledgerEmptyView: TextView
    private lateinit var ledgerSummaryCard: View
    private lateinit var ledgerSummaryContainer: LinearLayout
    private lateinit var clearButton: TextView

    /**
     * A null value shows every group; otherwise only tools of this group are listed.
     */
    private var filterGroup: ToolGroup? = null
    /**
     * Resolved on first use through requireContext, so the first access must happen while the
     * fragment is attached; afterwards the same inflater is reused.
     */
    private val inflater by lazy { LayoutInflater.from(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_side_income, container, false)
    }

    /**
     * Fields are bound before bindFilter, bindRateToggle and the render calls because all of them
     * read these lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolsContainer = view.findViewById(R.id.tools_container)
        rateContainer = view.findViewById(R.id.rate_container)
        rateToggleView = view.findViewById(R.id.tv_rate_toggle)
        ledgerContainer = view.findViewById(R.id.ledger_container)
        ledgerEmptyView = view.findViewById(R.id.tv_ledger_empty)
        ledgerSummaryCard = view.findViewById(R.id.ledger_summary_card)
        ledgerSummaryContainer = view.findViewById(R.id.ledger_summary_container)
        clearButton = view.findViewById(R.id.tv_clear)

        bindFilter(view)
        bindRateToggle(view)

        view.findViewById<TextView>(R.id.btn_add).setOnClickListener { showAddDialog() }
        clearButton.setOnClickListener { confirmClear() }
        view.findViewById<TextView>(R.id.tv_ledger_action).setOnClickListener { scrollToLedger(view) }

        renderTools()
        renderRateTables()
        refreshLedger()
    }

    /**
     * Reloads the ledger so records changed while the fragment was off screen appear; on first
     * display this runs right after onViewCreated, so the store is loaded twice.
     */
    override fun onResume() {
        super.onResume()
        refreshLedger()
    }

    // ---- 筛选 ----

    private fun bindFilter(view: View) {
        // The order of these labels fixes the indexes mapped in the callback below: 0 all, 1 by
        // job, 2 one-off, 3 finance.
        val items = listOf(
            getString(R.string.side_filter_all),
            getString(R.string.side_filter_by_job),
            getString(R.string.side_filter_oneoff),
            getString(R.string.side_filter_finance)
        )
        val segment = view.findViewById<SegmentedView>(R.id.segment_filter)
        // Starts at index 0, which matches the initial null filterGroup.
        segment.setItems(items, 0) { index ->
            filterGroup = when (index) {
                1 -> ToolGroup.BY_JOB
                2 -> ToolGroup.ONEOFF
                3 -> ToolGroup.FINANCE
                else -> null
            }
            renderTools()
        }
    }

    private fun bindRateToggle(view: View) {
        val header = view.findViewById<View>(R.id.rate_header)
        // No expanded flag is stored; the current visibility of rateContainer is the state, so a
        // visible block becomes GONE and the label switches to the expand text.
        val toggle: (View) -> Unit = {
            val expanded = rateContainer.visibility == View.VISIBLE
            rateContainer.visibility = if (expanded) View.GONE else View.VISIBLE
            rateToggleView.setText(if (expanded) R.string.common_expand else R.string.common_collapse)
        }
        // The header and the label share one lambda, so tapping either flips the same state.
        header.setOnClickListener(toggle)
        rateToggleView.setOnClickListener(toggle)
    }

    // ---- 工具列表 ----

    private fun renderTools() {
        // Clearing first keeps a rebuild after a filter change from stacking duplicate rows.
        toolsContainer.removeAllViews()
        for (group in ToolGroup.values()) {
            val tools = ToolRegistry.byGroup(group)
                .filter { filterGroup == null || filterGroup == group }
            if (tools.isEmpty()) continue
            toolsContainer.addView(sectionHeader(group.titleRes))
            for (tool in tools) {
                toolsContainer.addView(createToolRow(tool))
            }
            // A 4dp gap follows each group that was shown.
            toolsContainer.addView(space())
        }
    }

    private fun sectionHeader(@StringRes titleRes: Int): View {
        return TextView(requireContext()).apply {
            setText(titleRes)
            setTextAppearance(R.style.TextAppearance_TaxCalc_Title)
            setPadding(0, dp(16), 0, dp(8))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    private fun createToolRow(tool: ToolSpec): View {
        // Passing the container supplies layout params without attaching; the caller adds the row.
        val row = inflater.inflate(R.layout.view_tool_row, toolsContainer, false)
        row.findViewById<ImageView>(R.id.iv_icon).setImageResource(tool.iconRes)
        row.findViewById<TextView>(R.id.tv_title).setText(tool.titleRes)
        row.findViewById<TextView>(R.id.tv_summary).setText(tool.summaryRes)
        row.enableCardRipple()
        row.setOnClickListener {
            // Each row opens the calculator for its own tool id.
            startActivity(CalculatorActivity.intent(requireContext(), tool.id))
        }
        return row
    }

    // ---- 税率表 ----

    private class RateTable(
        @StringRes val titleRes: Int,
        @StringRes val descRes: Int,
        val brackets: TaxBracketTable
    )

    private fun renderRateTables() {
        rateContainer.removeAllViews()
        /**
         * Three fixed tables, shown in this order.
         */
        val tables = listOf(
            RateTable(R.string.side_rate_annual, R.string.side_rate_annual_desc, TaxTables.ANNUAL),
            RateTable(R.string.side_rate_monthly, R.string.side_rate_monthly_desc, TaxTables.MONTHLY),
            RateTable(R.string.side_rate_business, R.string.side_rate_business_desc, TaxTables.BUSINESS)
        )
        for (table in tables) {
            rateContainer.addView(TextView(requireContext()).apply {
                setText(table.titleRes)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
                setPadding(0, dp(8), 0, 0)
            })
            rateContainer.addView(TextView(requireContext()).apply {
                setText(table.descRes)
                setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
            })
            rateContainer.addView(rateRows(table.brackets))
        }
    }

    /** 纯文本罗列各级税率梯度。 */
    private fun rateRows(brackets: TaxBracketTable): View {
        val block = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(4), 0, dp(4))
        }
        // Bracket i has no stored lower bound; its range starts at the previous bracket's upper.
        // For example, uppers 1000 then 5000 make row 1 read from 1000 to 5000, while row 0 uses a
        // separate string with only its upper and quick deduction.
        brackets.brackets.forEachIndexed { i, b ->
            val range = if (i == 0) {
                getString(R.string.result_rate_range_first, yuan(b.upper), yuan(b.quickDeduction))
            } else {
                getString(R.string.result_rate_range_next, yuan(brackets.brackets[i - 1].upper), yuan(b.upper), yuan(b.quickDeduction))
            }
            block.addView(TextView(requireContext()).apply {
                // Each line is the rate label, two spaces, then the range text.
                text = getString(R.string.result_rate_item, percent(b.rate)) + "  " + range
                setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
                setPadding(0, dp(3), 0, dp(3))
            })
        }
        return block
    }

    // ---- 副业收入明细台账 ----

    private fun refreshLedger() {
        val records = SideIncomeStore.load()
        val isEmpty = records.isEmpty()
        // The empty hint and the summary card and clear button are exclusive: exactly one side is
        // visible for a given load.
        ledgerEmptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        ledgerSummaryCard.visibility = if (records.isNotEmpty()) View.VISIBLE else View.GONE
        clearButton.visibility = if (records.isNotEmpty()) View.VISIBLE else View.GONE
        ledgerContainer.removeAllViews()
        // Dividers go only between rows, so n records get n-1 dividers.
        records.forEachIndexed { index, record ->
            if (index > 0) ledgerContainer.addView(rowDivider())
            ledgerContainer.addView(createLedgerItem(record))
        }
        renderLedgerSummary(records)
    }

    private fun createLedgerItem(record: SideIncomeRecord): View {
        val item = inflater.inflate(R.layout.view_side_ledger_item, ledgerContainer, false)
        item.findViewById<TextView>(R.id.tv_type).setText(typeLabelRes(record.type))
        item.findViewById<TextView>(R.id.tv_amount).text = yuan(record.amount)
        // Uses the same estimateTax call as renderLedgerSummary, so the row tax figures add up to
        // the summary total.
        val tax = SideIncomeStore.estimateTax(record.type, record.amount)
        item.findViewById<TextView>(R.id.tv_tax).text =
            getString(R.string.side_ledger_row_tax) + " " + yuan(tax)
        // A blank or whitespace-only note falls back to the type label.
        item.findViewById<TextView>(R.id.tv_note).text = record.note.ifBlank {
            getString(typeLabelRes(record.type))
        }
        item.findViewById<View>(R.id.iv_delete).setOnClickListener {
            // Deletes by id, then rebuilds the whole ledger rather than removing just this view.
            SideIncomeStore.remove(record.id)
            refreshLedger()
        }
        return item
    }

    private fun renderLedgerSummary(records: List<SideIncomeRecord>) {
        // On an empty list both sums are 0.0; the summary is still rendered but its card is
        // hidden.
        val totalIncome = records.sumOf { it.amount }
        val totalTax = records.sumOf { SideIncomeStore.estimateTax(it.type, it.amount) }
        ResultRenderer.render(ledgerSummaryContainer, listOf(
            ResultRow(getString(R.string.side_ledger_total_income), yuan(totalIncome), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.side_ledger_total_tax), yuan(totalTax)),
            ResultRow(getString(R.string.side_ledger_total_net), yuan(totalIncome - totalTax), RowStyle.POSITIVE)
        ))
    }

    /** 弹窗：添加一条副业收入（类型+金额+备注）。 */
    private fun showAddDialog() {
        // Returns quietly if the fragment is detached, instead of throwing as requireContext
        // would.
        val context = context ?: return
        // A null parent is used because the view is placed in a dialog, not in the fragment's
        // layout.
        val view = inflater.inflate(R.layout.dialog_side_ledger, null, false)
        val typeView = view.findViewById<TextView>(R.id.tv_type)
        val amountInput = view.findViewById<EditText>(R.id.et_amount)
        val noteInput = view.findViewById<EditText>(R.id.et_note)

        // Defaults to LABOR; this local is captured by both click handlers, so confirm saves the
        // most recent pick.
        var selectedType = SideIncomeType.LABOR
        typeView.text = getString(typeLabelRes(selectedType))
        typeView.setOnClickListener {
            val types = SideIncomeType.values()
            SelectDialog.show(
                context,
                getString(R.string.side_ledger_sheet_type),
                types.map { getString(typeLabelRes(it)) },
                types.indexOf(selectedType)
            ) { index ->
                selectedType = types[index]
                typeView.text = getString(typeLabelRes(selectedType))
            }
        }

        val dialog = AlertDialog.Builder(context).setView(view).create()
        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // Empty or unparseable input becomes 0.0 and fails the positive check; for "abc" the
            // toast shows and the dialog stays open.
            val amount = amountInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            if (amount <= 0) {
                Toast.makeText(context, R.string.side_ledger_amount_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The id is the current time in milliseconds as a string, and the created time is read
            // again separately; the note is trimmed, or empty if missing.
            SideIncomeStore.add(SideIncomeRecord(
                System.currentTimeMillis().toString(),
                selectedType,
                amount,
                noteInput.text?.toString()?.trim().orEmpty(),
                System.currentTimeMillis()
            ))
            // Dismiss runs only after a successful add, then the ledger is rebuilt to include the
            // new record.
            dialog.dismiss()
            refreshLedger()
        }
        dialog.show()
    }

    /**
     * The store is cleared only on the positive button; the negative button has no listener and
     * just closes the dialog.
     */
    private fun confirmClear() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.side_ledger_clear_confirm)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                SideIncomeStore.clear()
                refreshLedger()
                Toast.makeText(requireContext(), R.string.side_ledger_cleared, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /** 平滑滚动到页首。 */
    private fun scrollToLedger(view: View) {
        // Posted so the scroll runs after pending layout; the safe cast makes it a no-op if the
        // view is not a ScrollView, and it always scrolls to y = 0.
        view.findViewById<View>(R.id.scroll_content).post {
            (view.findViewById<View>(R.id.scroll_content) as? ScrollView)
                ?.smoothScrollTo(0, 0)
        }
    }

    @StringRes
    private fun typeLabelRes(type: SideIncomeType): Int = when (type) {
        SideIncomeType.LABOR -> R.string.side_type_labor
        SideIncomeType.MANUSCRIPT -> R.string.side_type_manuscript
        SideIncomeType.ROYALTY -> R.string.side_type_royalty
        SideIncomeType.INCIDENTAL -> R.string.side_type_incidental
        SideIncomeType.DIVIDEND -> R.string.side_type_dividend
        SideIncomeType.BUSINESS -> R.string.side_type_business
        SideIncomeType.OTHER -> R.string.side_type_other
    }

    private fun rowDivider(): View = View(requireContext()).apply {
        setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.divider))
        // The height is 1 raw pixel, not 1dp.
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 1)
    }

    private fun space(): View = View(requireContext()).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(4))
    }

    private fun yuan(value: Double) = "¥" + Money.format(value)
    private fun percent(value: Double) = Money.formatPercent(value)
    /**
     * Truncates toward zero: at density 2.75, 3dp gives 8.25 and becomes 8 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Short aliases used by the layout params built in this fragment.
        private const val MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT
        private const val WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT
    }
}
