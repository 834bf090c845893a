/*
 * Lays out equal-width text segments in a row, with one segment highlighted. setItems rebuilds the
 * children and applies the initial selection. A tap updates the highlight before calling onSelect.
 * select assumes every child is a TextView, which holds as long as setItems is the only code
 * adding children.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R

/** 分段选择器：等宽的几段文字，选中段用 thumb 背景与反色文字。 */
class SegmentedView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.bg_segment_track)
        // track 与 thumb 之间留 2dp
        val pad = (2 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    /** Replaces the segments; a tap selects that segment and calls onSelect with its index. */
    fun setItems(items: List<String>, selected: Int, onSelect: (Int) -> Unit) {
        // Clears old segments so repeated calls replace rather than append.
        removeAllViews()
        items.forEachIndexed { index, item ->
            val tv = TextView(context).apply {
                text = item
                gravity = Gravity.CENTER
                setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
                setOnClickListener {
                    select(index)
                    onSelect(index)
                }
            }
            addView(tv, LayoutParams(0, resources.getDimensionPixelSize(R.dimen.segment_height), 1f))
        }
        // A selected index outside the items leaves no segment highlighted.
        select(selected)
    }

    /**
     * Visits every child and sets its selected state, thumb background and text colour together.
     */
    private fun select(selected: Int) {
        for (i in 0 until childCount) {
            val tv = getChildAt(i) as TextView
            val on = i == selected
            tv.isSelected = on
            if (on) tv.setBackgroundResource(R.drawable.bg_segment_thumb) else tv.background = null
            tv.setTextColor(context.getColor(if (on) R.color.segment_selected_text else R.color.segment_unselected_text))
        }
    }
}
