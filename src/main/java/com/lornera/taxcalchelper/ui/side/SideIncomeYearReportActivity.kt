/*
 * Builds a report of side-income records for the current calendar year. onContentReady reads the
 * year from the device clock. renderReport keeps only the stored records from that year and builds
 * rows for totals, every month, each type used and the top three months. It hands those rows to
 * ResultRenderer, then flattens the same rows into summaryText. copySummary copies whatever
 * summaryText holds, so it relies on renderReport having run first.
 */
package com.lornera.taxcalchelper.ui.side

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.SideIncomeRecord
import com.lornera.taxcalchelper.store.SideIncomeStore
import com.lornera.taxcalchelper.store.SideIncomeType
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import java.util.Calendar

/** 本年度副业收入汇总：按当前日历年汇总月度/类型，并提供可复制文本。 */
class SideIncomeYearReportActivity : BaseCalcActivity() {

    private lateinit var reportContainer: LinearLayout
    private lateinit var emptyView: TextView
    private lateinit var yearLabel: TextView
    /**
     * Stays empty until renderReport sets it.
     */
    private var summaryText: String = ""

    override fun layoutRes(): Int = R.layout.activity_side_income_year_report
    override fun titleRes(): Int? = R.string.side_year_report_title
    override fun subtitleRes(): Int? = R.string.side_year_report_subtitle

    override fun onContentReady(savedInstanceState: Bundle?) {
        reportContainer = findViewById(R.id.report_container)
        emptyView = findViewById(R.id.tv_report_empty)
        yearLabel = findViewById(R.id.tv_year_label)
        // The year is read once, so a screen left open across New Year keeps showing the old year.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        yearLabel.text = getString(R.string.side_year_report_year, year)
        findViewById<TextView>(R.id.btn_copy_report).setOnClickListener { copySummary() }
        renderReport(year)
    }

    private fun renderReport(year: Int) {
        // Records from any other year are dropped here, so every later sum covers only this year.
        val records = SideIncomeStore.load().filter { recordYear(it) == year }
        // With no records, the container is cleared and summaryText becomes the empty-report
        // message, so copying still yields readable text.
        if (records.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            reportContainer.removeAllViews()
            summaryText = getString(R.string.side_year_report_empty)
            return
        }
        emptyView.visibility = View.GONE

        val totalGross = records.sumOf { it.amount }
        // Tax is estimated per record from its own type and then summed, not computed once on the
        // gross total. Only totalNet goes through Money.round; the gross and tax totals reach fmt
        // as summed.
        val totalTax = records.sumOf { SideIncomeStore.estimateTax(it.type, it.amount) }
        val totalNet = Money.round(totalGross - totalTax)

        val rows = mutableListOf<ResultRow>()
        rows += ResultRow(getString(R.string.side_year_report_section_hero), "", RowStyle.HIGHLIGHT)
        rows += ResultRow(getString(R.string.side_year_report_row_count), records.size.toString())
        rows += ResultRow(getString(R.string.side_year_report_row_gross), fmt(totalGross), RowStyle.HIGHLIGHT)
        rows += ResultRow(getString(R.string.side_year_report_row_tax), fmt(totalTax))
        rows += ResultRow(getString(R.string.side_year_report_row_net), fmt(totalNet), RowStyle.POSITIVE)

        rows += ResultRow(getString(R.string.side_year_report_section_month), "", RowStyle.HIGHLIGHT)
        // Every month from 1 to 12 gets a row, and months without records show a dash instead of
        // zero.
        for (month in 1..12) {
            val monthRecords = records.filter { recordMonth(it) == month }
            val gross = monthRecords.sumOf { it.amount }
            val tax = monthRecords.sumOf { SideIncomeStore.estimateTax(it.type, it.amount) }
            rows += ResultRow(
                getString(R.string.side_year_report_month_row, month),
                if (monthRecords.isEmpty()) "—"
                else "${fmt(gross)} / 税 ${fmt(tax)}",
            )
        }

        rows += ResultRow(getString(R.string.side_year_report_section_type), "", RowStyle.HIGHLIGHT)
        // Walks types in the fixed SIDE_INCOME_TYPES order and skips types with no records, so
        // only types actually used appear.
        for (type in SIDE_INCOME_TYPES) {
            val typeRecords = records.filter { it.type == type }
            if (typeRecords.isEmpty()) continue
            val gross = typeRecords.sumOf { it.amount }
            val tax = typeRecords.sumOf { SideIncomeStore.estimateTax(it.type, it.amount) }
            rows += ResultRow(typeLabel(type), "${fmt(gross)} · 税 ${fmt(tax)}")
        }

        rows += ResultRow(getString(R.string.side_year_report_section_top), "", RowStyle.HIGHLIGHT)
        // Sums gross per month and keeps only months above zero, highest first, at most three. For
        // example, Mar 500, May 500, Jul 800 and Jan 100 give Jul, Mar, May, because the stable
        // sort keeps ties in month order.
        val topMonths = (1..12)
            .map { month -> month to records.filter { recordMonth(it) == month }.sumOf { it.amount } }
            .filter { it.second > 0.0 }
            .sortedByDescending { it.second }
            .take(3)
        // This can be empty even when records exist, if no month's total is above zero.
        if (topMonths.isEmpty()) {
            rows += ResultRow("—", "—")
        } else {
            topMonths.forEach { (month, gross) ->
                rows += ResultRow(
                    getString(R.string.side_year_report_month_row, month),
                    fmt(gross),
                    RowStyle.POSITIVE,
                )
            }
        }

        ResultRenderer.render(reportContainer, rows)

        val sb = StringBuilder()
        sb.appendLine(getString(R.string.side_year_report_title))
        sb.appendLine(getString(R.string.side_year_report_year, year))
        // Section header rows have an empty value and are skipped, so the copied text holds only
        // label and value lines; dash rows for empty months are kept.
        rows.forEach { row ->
            if (row.value.isNotBlank()) sb.appendLine("${row.label}: ${row.value}")
        }
        summaryText = sb.toString()
    }

    private fun copySummary() {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(
            ClipData.newPlainText(getString(R.string.side_year_report_title), summaryText),
        )
        Toast.makeText(this, R.string.side_year_report_copied, Toast.LENGTH_SHORT).show()
    }

    private fun recordYear(record: SideIncomeRecord): Int {
        // The millisecond timestamp is read in the default time zone, so a record near midnight on
        // a year or month boundary can fall either side.
        val c = Calendar.getInstance().apply { timeInMillis = record.timestamp }
        return c.get(Calendar.YEAR)
    }

    private fun recordMonth(record: SideIncomeRecord): Int {
        val c = Calendar.getInstance().apply { timeInMillis = record.timestamp }
        // Calendar.MONTH is zero-based; adding one gives 1 to 12, matching the month loops above.
        return c.get(Calendar.MONTH) + 1
    }

    /**
     * The when has no else branch, so adding an enum value will not compile until it gets a label
     * here.
     */
    private fun typeLabel(type: SideIncomeType): String = when (type) {
        SideIncomeType.LABOR -> getString(R.string.side_type_labor)
        SideIncomeType.MANUSCRIPT -> getString(R.string.side_type_manuscript)
        SideIncomeType.ROYALTY -> getString(R.string.side_type_royalty)
        SideIncomeType.INCIDENTAL -> getString(R.string.side_type_incidental)
        SideIncomeType.DIVIDEND -> getString(R.string.side_type_dividend)
        SideIncomeType.BUSINESS -> getString(R.string.side_type_business)
        SideIncomeType.OTHER -> getString(R.string.side_type_other)
    }

    /**
     * Prefixes the yen sign to Money.format's output; used for every amount on screen and in the
     * copied text.
     */
    private fun fmt(v: Double): String = "¥" + Money.format(v)

    companion object {
        // Sets the display order of the per-type section; a type missing from this array never
        // gets a row there.
        private val SIDE_INCOME_TYPES = arrayOf(
            SideIncomeType.LABOR,
            SideIncomeType.MANUSCRIPT,
            SideIncomeType.ROYALTY,
            SideIncomeType.INCIDENTAL,
            SideIncomeType.DIVIDEND,
            SideIncomeType.BUSINESS,
            SideIncomeType.OTHER,
        )
    }
}
