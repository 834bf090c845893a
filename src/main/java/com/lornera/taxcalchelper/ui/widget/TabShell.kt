/*
 * Sets the tab decoration image inside the given root. The root must contain an ImageView with id
 * iv_tab_decor, or the lookup yields null and the call throws.
 */
package com.lornera.taxcalchelper.ui.widget

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.lornera.taxcalchelper.R

/**
 * 底部 Tab 页的外壳：给页面顶部的装饰图（iv_tab_decor）换上本 Tab 的图。
 */
object TabShell {
    fun bindDecor(root: View, @DrawableRes drawableRes: Int) {
        root.findViewById<ImageView>(R.id.iv_tab_decor).setImageResource(drawableRes)
    }
}
