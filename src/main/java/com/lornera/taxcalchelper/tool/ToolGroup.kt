/*
 * Three groups, each linked to the string resource that holds its title.
 */
package com.lornera.taxcalchelper.tool

import androidx.annotation.StringRes
import com.lornera.taxcalchelper.R

enum class ToolGroup(@StringRes val titleRes: Int) {
    BY_JOB(R.string.side_group_by_job),
    ONEOFF(R.string.side_group_oneoff),
    FINANCE(R.string.side_group_finance)
}
