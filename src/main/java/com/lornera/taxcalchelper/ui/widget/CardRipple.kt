/*
 * Makes any view clickable and uses the theme's ripple drawable as its foreground.
 */
package com.lornera.taxcalchelper.ui.widget

import android.view.View

/** 卡片/行点击反馈：可点击，并以系统的 selectableItemBackground（水波纹）作前景。 */
fun View.enableCardRipple() {
    isClickable = true
    val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
    foreground = a.getDrawable(0)
    a.recycle()
}
