/*
 * Edits the stored calculation preferences and previews their effect. Every form field writes its
 * new value into CalcPrefs and into a local mirror, then calls refresh. refresh recomputes social
 * insurance for the current city profile and redraws the result rows. The fund rate is shown as a
 * percent but stored as a fraction. Picking a city replaces the fund rate with that city's
 * personal default. Reset wipes the preferences only after the user confirms, and then closes the
 * screen.
 */
package com.lornera.taxcalchelper.ui.prefs

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.tool.SelectOption
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.deduction.DeductionActivity
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 工资与五险计算偏好：
 *  - 月工资
 *  - 当前城市（单一下拉）
 *  - 公积金个人比例
 *  - 每月固定成本（可选）
 *  - 实时显示当前城市对应的个人基数范围
 */
class CalcPrefsActivity : BaseCalcActivity() {

    private lateinit var resultContainer: LinearLayout
    /**
     * Kept so that a city change can overwrite the displayed fund rate.
     */
    private lateinit var fundRateRow: FormFieldView

    /**
     * Local copies that refresh reads; onContentReady fills them from CalcPrefs and each field's
     * onChange keeps them current.
     */
    private var salary: Double = 0.0
    private var social: Double = 0.0
    private var fundRatePercent: Double = 0.0

    override fun layoutRes(): Int = R.layout.activity_calc_prefs
    override fun titleRes(): Int = R.string.prefs_title
    override fun subtitleRes(): Int? = R.string.profile_menu_prefs_desc

    override fun onContentReady(savedInstanceState: Bundle?) {
        resultContainer = findViewById(R.id.result_container)

        salary = CalcPrefs.monthlySalary
        social = CalcPrefs.socialInsuranceMonthly
        // The stored fraction becomes a percent for display, for example 0.07 becomes 7.0.
        fundRatePercent = CalcPrefs.housingFundRate * 100.0

        // When the activity is recreated, the saved bundle value is the field's starting value;
        // otherwise the stored preference is.
        bindFormField(R.id.form_container, KEY_SALARY,
            R.string.field_monthly_salary, hint = "0",
            initialValue = savedInstanceState?.getDouble(KEY_SALARY) ?: salary,
            onChange = { v ->
                salary = v
                CalcPrefs.monthlySalary = v
                refresh()
            })
        bindFormField(R.id.form_container, KEY_SOCIAL,
            R.string.field_social, hint = "0",
            initialValue = savedInstanceState?.getDouble(KEY_SOCIAL) ?: social,
            onChange = { v ->
                social = v
                CalcPrefs.socialInsuranceMonthly = v
                refresh()
            })
        // Option values are indexes into PROFILES, so onChange receives the index as a Double and
        // converts it back with toInt.
        bindFormField(R.id.form_container, KEY_CITY,
            R.string.field_city, FieldType.SELECT,
            initialValue = cityIndex(),
            selectOptions = SocialInsuranceCalculator.PROFILES.mapIndexed { i, p ->
                SelectOption(i.toDouble(), p.cityName)
            },
            onChange = { v ->
                onCityChanged(v.toInt())
                refresh()
            })
        // The percent typed by the user is stored as a fraction, for example 7 becomes 0.07; the
        // arguments after the field type are passed by position.
        fundRateRow = bindFormField(R.id.form_container, KEY_FUND_RATE,
            R.string.field_fund_rate, FieldType.PERCENT, "0",
            fundRatePercent, "%",
            onChange = { v ->
                fundRatePercent = v
                CalcPrefs.housingFundRate = v / 100.0
                refresh()
            })
        bindFormField(R.id.form_container, KEY_FIXED_COST,
            R.string.payslip_field_fixed, hint = "0",
            initialValue = savedInstanceState?.getDouble(KEY_FIXED_COST) ?: CalcPrefs.fixedMonthlyCost,
            onChange = { v ->
                CalcPrefs.fixedMonthlyCost = v
                refresh()
            })

        findViewById<TextView>(R.id.btn_reset).setOnClickListener { resetAll() }
        findViewById<TextView>(R.id.btn_deduction).setOnClickListener {
            startActivity(Intent(this, DeductionActivity::class.java))
        }
        refresh()
    }

    /**
     * A stored city name that matches no profile gives -1, which is raised to 0, so the first city
     * is selected; the result is a Double because form values are Doubles.
     */
    private fun cityIndex(): Double {
        return SocialInsuranceCalculator.PROFILES.indexOfFirst { it.cityName == CalcPrefs.cityName }
            .coerceAtLeast(0).toDouble()
    }

    private fun onCityChanged(index: Int) {
        // An index outside PROFILES falls back to the first profile, which requires PROFILES to be
        // non-empty.
        val profile = SocialInsuranceCalculator.PROFILES.getOrNull(index) ?: SocialInsuranceCalculator.PROFILES.first()
        CalcPrefs.cityName = profile.cityName
        // 切城市时同步刷新公积金比例默认值
        fundRatePercent = profile.housingFund.personal * 100.0
        // The displayed rate, the local mirror and CalcPrefs are all set to the city default; the
        // city's onChange then calls refresh.
        fundRateRow.setValueSilent(fundRatePercent)
        CalcPrefs.housingFundRate = profile.housingFund.personal
    }

    private fun refresh() {
        val profile = CalcPrefs.currentProfile()
        // The override is the fraction form of the current percent, so a rate the user edited
        // replaces the profile's own fund rate.
        val result = SocialInsuranceCalculator.calculate(
            salary = salary,
            profile = profile,
            housingFundRateOverride = fundRatePercent / 100.0,
        )
        // 若用户填了 social 月缴额则以它为准；未填时按城市规则估算。
        val socialEst = if (social > 0) social else result.personalTotal
        val socialSource = if (social > 0) getString(R.string.prefs_social_manual) else getString(R.string.prefs_social_by_city)
        // The rows render in list order: base range, fund rate, social amount, fixed cost, then
        // the source note and the disclaimer as captions.
        ResultRenderer.render(resultContainer, listOf(
            ResultRow(getString(R.string.prefs_row_city_base),
                "¥${Money.format(profile.baseLower)} ~ ${Money.format(profile.baseUpper)}"),
            ResultRow(getString(R.string.prefs_row_fund_personal), Money.formatPercentValue(fundRatePercent)),
            ResultRow(getString(R.string.prefs_row_social_est),
                "¥${Money.format(socialEst)}",
                RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.prefs_row_fixed_cost), "¥${Money.format(CalcPrefs.fixedMonthlyCost)}"),
            ResultRow(getString(R.string.prefs_row_social_note), socialSource, RowStyle.CAPTION),
            ResultRow(getString(R.string.prefs_row_disclaimer), getString(R.string.common_disclaimer), RowStyle.CAPTION),
        ))
    }

    private fun resetAll() {
        // Nothing is cleared unless the user confirms. After CalcPrefs.reset the screen finishes
        // instead of refreshing, so the old field values are never shown again.
        AlertDialog.Builder(this)
            .setTitle(R.string.prefs_reset)
            .setMessage(R.string.prefs_reset_confirm)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                CalcPrefs.reset()
                Toast.makeText(this, R.string.prefs_reset_done, Toast.LENGTH_SHORT).show()
                finish()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    companion object {
        // 表单字段与状态保存使用的键
        private const val KEY_SALARY = "prefs_salary"
        private const val KEY_SOCIAL = "prefs_social"
        private const val KEY_CITY = "prefs_city"
        private const val KEY_FUND_RATE = "prefs_fund_rate"
        private const val KEY_FIXED_COST = "prefs_fixed_cost"
    }
}
