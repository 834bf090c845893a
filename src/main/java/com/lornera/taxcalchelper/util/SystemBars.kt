package com.lornera.taxcalchelper.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** 沉浸式系统栏：内容画到状态栏/导航栏下面，再按需给 view 补上系统栏的 inset。 */
object SystemBars {

    /** 让窗口内容延伸到系统栏之下（decor 不再自动留出系统栏空间）。 */
    fun enableEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    /**
     * Adds the system-bar inset of each flagged side to the view's own padding, as it was when
     * this is called; sides that are not flagged keep their padding.
     */
    fun applySystemBarInsets(
        view: View,
        topInset: Boolean = false,
        bottomInset: Boolean = false,
        leftInset: Boolean = false,
        rightInset: Boolean = false,
    ) {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                left + if (leftInset) bars.left else 0,
                top + if (topInset) bars.top else 0,
                right + if (rightInset) bars.right else 0,
                bottom + if (bottomInset) bars.bottom else 0,
            )
            insets
        }
    }
}
