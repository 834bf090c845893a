/*
 * Three categories, each linked to the string resource that holds its title.
 */
package com.lornera.taxcalchelper.tool

import androidx.annotation.StringRes
import com.lornera.taxcalchelper.R

enum class ToolCategory(@StringRes val titleRes: Int) {
    TAX(R.string.category_tax),
    FINANCE(R.string.category_finance),
    DAILY(R.string.category_daily)
}
