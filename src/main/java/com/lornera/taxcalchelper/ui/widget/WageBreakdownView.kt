/*
 * Draws a stacked bar of social insurance, tax and net pay, with each segment's width being that
 * part's share of the three parts' sum. A text line below shows gross and the three amounts.
 * setData stores the amounts, sets the same text as the content description, and redraws. Widths
 * are based on the parts' sum rather than on gross, so the bar spans the full width even if the
 * parts do not add up to gross.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money

/**
 * 工资构成条：社保、个税、实发按占应发的比例画成一条分段横条，下方一行文字标注四项金额。
 */
class WageBreakdownView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var gross = 0.0
    /**
     * The order here matches colors and labels by index.
     */
    private var parts = listOf(0.0, 0.0, 0.0)   // social, tax, net

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * resources.displayMetrics.scaledDensity
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }
    private val colors = intArrayOf(
        ContextCompat.getColor(context, R.color.brand_500),
        ContextCompat.getColor(context, R.color.error),
        ContextCompat.getColor(context, R.color.result_positive),
    )
    private val labels = intArrayOf(
        R.string.payslip_breakdown_social, R.string.payslip_breakdown_tax, R.string.payslip_breakdown_net,
    )

    fun setData(gross: Double, social: Double, tax: Double, net: Double) {
        this.gross = gross
        parts = listOf(social, tax, net)
        // Screen readers get the same text that onDraw paints under the bar.
        contentDescription = text()
        invalidate()
    }

    /** 「应发 ¥x · 社保 ¥y · 个税 ¥z · 实发 ¥w」 */
    private fun text(): String =
        (listOf(context.getString(R.string.payslip_breakdown_gross) to gross) +
            labels.indices.map { context.getString(labels[it]) to parts[it] })
            .joinToString(" · ") { (label, v) -> "$label ¥${Money.format(v)}" }

    /**
     * Height defaults to 40dp, enough for the 12dp bar and one text line.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((40 * density).toInt(), heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        val barHeight = 12 * density
        // Negative parts count as zero in both the total and the segment widths.
        val total = parts.sumOf { it.coerceAtLeast(0.0) }
        var x = 0f
        // Example: social 2000, tax 600 and net 17400 on a width of 400 give a total of 20000 and
        // widths of 40, 12 and 348. Gross ≤ 0 or a zero total draws a full-width divider-coloured
        // bar instead.
        if (gross > 0 && total > 0) {
            parts.forEachIndexed { i, v ->
                val w = (width * v.coerceAtLeast(0.0) / total).toFloat()
                barPaint.color = colors[i]
                canvas.drawRect(x, 0f, x + w, barHeight, barPaint)
                x += w
            }
        } else {
            barPaint.color = ContextCompat.getColor(context, R.color.divider)
            canvas.drawRect(0f, 0f, width.toFloat(), barHeight, barPaint)
        }
        // The text baseline sits 20dp below the bar, on a single unwrapped line.
        canvas.drawText(text(), 0f, barHeight + 20 * density, textPaint)
    }
}
