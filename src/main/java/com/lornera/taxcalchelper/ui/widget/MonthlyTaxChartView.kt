/*
 * Draws one bar per value, scaled to the largest value, with its 1-based position written
 * underneath. A tap maps to a bar index that is both highlighted and reported. setData copies the
 * list and redraws, and setSelectedIndex moves the highlight. The bar count follows values.size,
 * so the layout fits any list length and not only 12.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R

/**
 * 12 个月税额柱状图：每月一根柱，高度按全年最大值等比；点一根柱即选中并回调其下标（0 = 1 月）。
 */
class MonthlyTaxChartView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var values: List<Double> = emptyList()
    /**
     * -1 means no bar is highlighted; any index outside the list likewise highlights nothing.
     */
    private var selected = -1
    private var onBarClick: ((Int) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 11 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.text_secondary)
    }

    fun setData(values: List<Double>) {
        // Copies the list so later changes to the caller's list do not alter what is drawn.
        this.values = values.toList()
        invalidate()
    }

    fun setOnBarClick(listener: (Int) -> Unit) {
        onBarClick = listener
    }

    fun setSelectedIndex(index: Int) {
        selected = index
        invalidate()
    }

    /**
     * Height defaults to 160dp unless the parent imposes one; width takes what the parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((160 * density).toInt(), heightMeasureSpec),
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && values.isNotEmpty() && width > 0) {
            // 每根柱占 width / 12 的一格，按触点 x 所在格取下标。
            val index = (event.x / width * values.size).toInt().coerceIn(0, values.lastIndex)
            setSelectedIndex(index)
            onBarClick?.invoke(index)
            performClick()
        }
        // Returns true for every event, including ACTION_DOWN, so the later ACTION_UP is delivered
        // here.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (values.isEmpty()) return
        val slot = width.toFloat() / values.size
        // 18dp is reserved at the bottom for the number labels; bars use only the height above it.
        val labelSpace = 18 * density
        val chartHeight = height - labelSpace
        // A maximum of zero or below becomes 1.0, so all-zero data draws flat bars instead of
        // dividing by zero.
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
        val brand = ContextCompat.getColor(context, R.color.brand_500)
        values.forEachIndexed { i, v ->
            val left = i * slot + slot * 0.2f
            val right = (i + 1) * slot - slot * 0.2f
            val top = chartHeight - (chartHeight * (v / max)).toFloat()
            // The selected bar uses the darker brand colour. The others keep the brand colour's
            // RGB with the alpha byte replaced by 0x66, which makes them translucent.
            barPaint.color = if (i == selected) ContextCompat.getColor(context, R.color.brand_700)
                else (brand and 0x00FFFFFF) or 0x66000000
            canvas.drawRect(left, top, right, chartHeight, barPaint)
            // The label is centred in its slot with its baseline 4dp above the view's bottom.
            canvas.drawText("${i + 1}", i * slot + slot / 2, height - 4 * density, labelPaint)
        }
    }
}
