/*
 * Lists the fund withdrawal options, each with its label resource and whether the full balance can
 * be withdrawn.
 */
package com.lornera.taxcalchelper.tax

import androidx.annotation.StringRes
import com.lornera.taxcalchelper.R

/**
 * 公积金提取场景。[fullWithdrawal] 为 true 时可一次提取全部余额，
 * 否则（租房）按月额度提取。顺序即下拉选项的顺序，RENT 为默认。
 */
enum class FundWithdrawalScenario(@StringRes val nameRes: Int, val fullWithdrawal: Boolean) {
    RENT(R.string.fund_scenario_rent, false),
    BUY(R.string.fund_scenario_buy, true),
    LEAVE(R.string.fund_scenario_leave, true),
    RETIRE(R.string.fund_scenario_retire, true),
}
