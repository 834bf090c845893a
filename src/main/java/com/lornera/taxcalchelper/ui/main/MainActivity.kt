package com.lornera.taxcalchelper.ui.main

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.annual.AnnualLedgerFragment
import com.lornera.taxcalchelper.ui.payslip.PayslipFragment
import com.lornera.taxcalchelper.ui.side.SideIncomeFragment

/**
 * 启动页：内容区 + 底部 Tab。
 * 每个 Tab 是 [tabs] 里的一行 (view id, 文字, Fragment 工厂)，Tab 按列表顺序排在 bottom_nav_row 里，
 * 第一个 Tab 在启动时显示。
 */
class MainActivity : AppCompatActivity() {

    private class Tab(@IdRes val id: Int, @StringRes val labelRes: Int, val create: () -> Fragment)

    private val tabs = listOf(
        Tab(R.id.tab_payslip, R.string.tab_payslip) { PayslipFragment() },
        Tab(R.id.tab_annual, R.string.tab_annual) { AnnualLedgerFragment() },
        Tab(R.id.tab_side, R.string.tab_side) { SideIncomeFragment() },
        Tab(R.id.tab_profile, R.string.tab_profile) { ProfileFragment() },
    )

    private val tabViews = mutableListOf<TextView>()
    private var selected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val row = findViewById<LinearLayout>(R.id.bottom_nav_row)
        tabs.forEachIndexed { index, tab ->
            val view = TextView(this).apply {
                id = tab.id
                setText(tab.labelRes)
                gravity = Gravity.CENTER
                textSize = 13f
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                setOnClickListener { select(index, true) }
            }
            tabViews += view
            row.addView(view)
        }
        // 重建时 FragmentManager 已恢复了当前 Fragment，只需恢复 Tab 的选中样式
        select(savedInstanceState?.getInt(KEY_TAB) ?: 0, savedInstanceState == null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, selected)
    }

    private fun select(index: Int, showFragment: Boolean) {
        if (index == selected) return
        selected = index
        tabViews.forEachIndexed { i, view ->
            view.isSelected = i == index
            view.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_unselected))
            view.setTypeface(null, if (i == index) Typeface.BOLD else Typeface.NORMAL)
        }
        if (showFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, tabs[index].create())
                .commit()
        }
    }

    companion object {
        private const val KEY_TAB = "main_tab"
    }
}
