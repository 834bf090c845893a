/*
 * Builds a fixed policy summary screen. onContentReady sets the summary text, then calls addPolicy
 * once per item, and each call appends one card to the content container. A card has a header row
 * with an optional icon and the title, and the body text sits below it. A last card without an
 * icon shows the common disclaimer as both its title and its body. Numeric values reach the string
 * resources through plain, which formats them with Money.format.
 */
package com.lornera.taxcalchelper.ui.policy

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity

/**
 * 最新政策速览页。
 *
 * 每条政策以"图标 + 标题 + 正文"卡片展示。
 */
class PolicyActivity : BaseCalcActivity() {

    override fun layoutRes(): Int = R.layout.activity_info_page

    override fun titleRes(): Int = R.string.policy_title

    override fun onContentReady(savedInstanceState: Bundle?) {
        val container = findViewById<LinearLayout>(R.id.content_container)
        findViewById<TextView>(R.id.tv_summary).setText(R.string.policy_intro)

        // Each addPolicy call appends to the container, so the order of these calls is the order
        // of the cards on screen.
        addPolicy(container,
            R.drawable.img_policy_deduction,
            getString(R.string.policy_item_deduction),
            getString(R.string.policy_item_deduction_desc))
        addPolicy(container,
            R.drawable.img_policy_retirement,
            getString(R.string.policy_item_retirement),
            getString(R.string.policy_item_retirement_desc))
        addPolicy(container,
            R.drawable.img_policy_lpr,
            getString(R.string.policy_item_lpr, plain(3.5)),
            getString(R.string.policy_item_lpr_desc,
                plain(2.85),
                plain(3.325)))
        addPolicy(container,
            R.drawable.img_policy_bonus,
            getString(R.string.policy_item_bonus),
            getString(R.string.policy_item_bonus_desc))

        addPolicy(container,
            null,
            getString(R.string.common_disclaimer),
            getString(R.string.common_disclaimer))
    }

    /**
     * 加入一条政策卡片：
     * - iconRes 为 null 时不画图（兜底免责声明用）
     * - 否则渲染圆角缩略图 + 文字
     */
    private fun addPolicy(
        container: LinearLayout,
        @DrawableRes iconRes: Int?,
        title: String,
        body: String
    ) {
        // A spacer goes in only when the container already has children, so the first card gets no
        // leading gap and later cards are separated by element_gap.
        if (container.childCount > 0) {
            val gap = Space(this)
            gap.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                gap.resources.getDimensionPixelSize(R.dimen.element_gap))
            container.addView(gap)
        }

        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
            setPadding(pad, pad, pad, pad)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        // 头部：图标 + 标题横向一排
        val header = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        if (iconRes != null) {
            val iconSize = resources.getDimensionPixelSize(R.dimen.policy_card_icon_size)
            val gap = resources.getDimensionPixelSize(R.dimen.element_gap)
            val icon = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                    marginEnd = gap
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundResource(R.drawable.bg_policy_icon_clip)
                // With clipToOutline on, the image is cut to the outline of the background
                // drawable, which gives the thumbnail the clip drawable's shape.
                clipToOutline = true
                setImageResource(iconRes)
            }
            header.addView(icon)
        }
        val tvTitle = TextView(this).apply {
            // Width 0 with weight 1 makes the title fill whatever space the icon leaves, so a long
            // title wraps instead of pushing the icon away.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f)
            setTextAppearance(R.style.TextAppearance_TaxCalc_Title)
            text = title
        }
        header.addView(tvTitle)
        card.addView(header)

        // 正文
        val tvBody = TextView(this).apply {
            setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
            text = body
            // The body sits half an element_gap below the header, for example 16 px becomes 8 px;
            // integer division drops the remainder on odd sizes.
            val sm = resources.getDimensionPixelSize(R.dimen.element_gap) / 2
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = sm
            }
        }
        card.addView(tvBody)

        container.addView(card)
    }

    /**
     * Used only for the policy rates, so they share Money's number format.
     */
    private fun plain(value: Double): String = Money.format(value)
}
