/*
 * Turns a list of ResultRow into views inside a container, replacing whatever was there, so
 * callers can re-render on each edit without duplicating rows. Normal rows lay label and value
 * side by side, while CAPTION rows stack them. The row style picks the text appearance and, for
 * HIGHLIGHT, POSITIVE and NEGATIVE values, also the color.
 */
package com.lornera.taxcalchelper.ui.calc

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle

/**
 * 把结果行画进容器：先清空容器，每行"标题 …… 数值"。
 * HIGHLIGHT 品牌色加粗，POSITIVE 绿色，NEGATIVE 红色；CAPTION 小字、标题与内容上下排列（说明文字较长）。
 */
object ResultRenderer {

    fun render(container: LinearLayout, rows: List<ResultRow>) {
        container.removeAllViews()
        val ctx = container.context
        // Each row gets a third of element_gap as top and bottom padding.
        val gap = ctx.resources.getDimensionPixelSize(R.dimen.element_gap) / 3
        for (row in rows) {
            val caption = row.style == RowStyle.CAPTION
            val line = LinearLayout(ctx).apply {
                orientation = if (caption) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                gravity = if (caption) Gravity.START else Gravity.CENTER_VERTICAL
                setPadding(0, gap, 0, gap)
            }
            val label = TextView(ctx).apply {
                text = row.label
                // Only CAPTION and HIGHLIGHT labels differ; every other style shares the Secondary
                // appearance.
                setTextAppearance(
                    when (row.style) {
                        RowStyle.CAPTION -> R.style.TextAppearance_TaxCalc_Caption
                        RowStyle.HIGHLIGHT -> R.style.TextAppearance_TaxCalc_Body
                        else -> R.style.TextAppearance_TaxCalc_Secondary
                    }
                )
            }
            val value = TextView(ctx).apply {
                text = row.value
                gravity = if (caption) Gravity.START else Gravity.END
                // NORMAL and CAPTION values keep their theme colors. The remaining styles use the
                // Amount appearance with a color, and HIGHLIGHT lands on brand_600 through the
                // inner else.
                when (row.style) {
                    RowStyle.NORMAL -> setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
                    RowStyle.CAPTION -> setTextAppearance(R.style.TextAppearance_TaxCalc_Caption)
                    else -> {
                        setTextAppearance(R.style.TextAppearance_TaxCalc_Amount)
                        setTextColor(ctx.getColor(when (row.style) {
                            RowStyle.POSITIVE -> R.color.result_positive
                            RowStyle.NEGATIVE -> R.color.error
                            else -> R.color.brand_600
                        }))
                    }
                }
            }
            if (caption) {
                line.addView(label)
                line.addView(value)
            } else {
                // Weights 1 and 1.4 split the width about 42% / 58% between label and value, and
                // the value is end-aligned.
                line.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                line.addView(value, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f))
            }
            container.addView(line, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }
}
