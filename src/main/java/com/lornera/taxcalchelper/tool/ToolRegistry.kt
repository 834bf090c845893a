package com.lornera.taxcalchelper.tool

import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.ChineseAmountConverter
import com.lornera.taxcalchelper.tax.FundWithdrawalScenario
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator
import com.lornera.taxcalchelper.tax.WorkerCategory

/**
 * Registry of every calculator tool. Each ToolSpec pairs its input fields with a calculator (a
 * Rows object beside this file, or a lambda) that turns the parameter map into result rows. Every
 * lookup goes through the private list below.
 */
object ToolRegistry {

    // 以下为各工具的参数 key
    const val KEY_INCOME = "income"
    const val KEY_SALARY = "salary"
    const val KEY_COST = "cost"
    const val KEY_SOCIAL = "social"
    const val KEY_SPECIAL = "special"
    const val KEY_MONTHS = "months"
    const val KEY_NET_TARGET = "net_target"
    const val KEY_BIRTH_YEAR = "birth_year"
    const val KEY_BIRTH_MONTH = "birth_month"
    /**
     * The stored value is a WorkerCategory ordinal written as a Double, for example 0.0 for the
     * first entry.
     */
    const val KEY_CATEGORY = "category"
    const val KEY_AGE = "age"
    /**
     * Shared by the social insurance and fund withdrawal tools. In both, the value is an index
     * into SocialInsuranceCalculator.PROFILES.
     */
    const val KEY_CITY = "city"
    /**
     * Holds percentage points, not a fraction: 12.0 means 12%, and it reaches the calculator
     * unchanged.
     */
    const val KEY_FUND_RATE = "fund_rate"
    const val KEY_PENSION_BASE = "pension_base"
    const val KEY_MONTHS_SERVED = "months_served"
    /**
     * Shared by the deposit and car loan tools, so renaming it changes both.
     */
    const val KEY_PRINCIPAL = "principal"
    const val KEY_DEPOSIT_RATE = "deposit_rate"
    const val KEY_DEPOSIT_MONTHS = "deposit_months"
    /**
     * Only 1.0 selects monthly compounding. Any other value, including a missing one read as 0.0,
     * selects simple interest.
     */
    const val KEY_COMPOUND = "compound"
    const val KEY_LOAN_RATE = "loan_rate"
    const val KEY_LOAN_MONTHS = "loan_months"
    const val KEY_FUND_BALANCE = "fund_balance"
    const val KEY_FUND_MONTHLY = "fund_monthly"
    /**
     * The stored value is a FundWithdrawalScenario ordinal, read back by index the same way as
     * KEY_CATEGORY.
     */
    const val KEY_FUND_SCENARIO = "fund_scenario"

    /**
     * This list order is the display order. all() returns it as is, and byCategory() and byGroup()
     * keep it because filter preserves order. The list is built once, when the object is first
     * touched. Several builders call ctx() for select labels at that moment, so ResourceCache must
     * already resolve strings by then, and those labels keep the text they got at that moment.
     */
    private val all: List<ToolSpec> = listOf(
        laborTool(),
        manuscriptTool(),
        royaltyTool(),
        incidentalTool(),
        dividendTool(),
        businessTool(),
        amountChineseTool(),
        retirementAgeTool(),
        retirementPensionTool(),
        socialInsuranceTool(),
        reverseSalaryTool(),
        depositTool(),
        carLoanTool(),
        fundWithdrawalTool(),
        rateTableTool()
    )

    /**
     * Returns the first tool whose id matches, or null for an unknown id. Ids must therefore stay
     * unique, or a later duplicate can never be found.
     */
    fun find(id: String): ToolSpec? = all.find { it.id == id }

    fun all(): List<ToolSpec> = all

    fun byCategory(category: ToolCategory): List<ToolSpec> = all.filter { it.category == category }

    fun byGroup(group: ToolGroup): List<ToolSpec> = all.filter { it.group == group }

    /**
     * A missing income becomes 0.0 in LaborRows, not the field default of 10000.0. The other
     * single-amount tools below follow the same rule, so an absent parameter always yields a
     * zero-income result rather than the default.
     */
    private fun laborTool() = ToolSpec(
        id = "labor",
        titleRes = R.string.tool_labor_title,
        iconRes = R.drawable.ic_tool_labor,
        summaryRes = R.string.tool_labor_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.BY_JOB,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_income, FieldType.AMOUNT, defaultValue = 10000.0)),
        calculator = LaborRows
    )

    private fun manuscriptTool() = ToolSpec(
        id = "manuscript",
        titleRes = R.string.tool_manuscript_title,
        iconRes = R.drawable.ic_tool_manuscript,
        summaryRes = R.string.tool_manuscript_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.BY_JOB,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_income, FieldType.AMOUNT, defaultValue = 5000.0)),
        calculator = ManuscriptRows
    )

    private fun royaltyTool() = ToolSpec(
        id = "royalty",
        titleRes = R.string.tool_royalty_title,
        iconRes = R.drawable.ic_tool_royalty,
        summaryRes = R.string.tool_royalty_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.BY_JOB,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_income, FieldType.AMOUNT, defaultValue = 10000.0)),
        calculator = RoyaltyTool
    )

    private fun incidentalTool() = ToolSpec(
        id = "incidental",
        titleRes = R.string.tool_incidental_title,
        iconRes = R.drawable.ic_tool_incidental,
        summaryRes = R.string.tool_incidental_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.ONEOFF,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_prize_income, FieldType.AMOUNT, defaultValue = 10000.0)),
        calculator = IncidentalRows
    )

    private fun dividendTool() = ToolSpec(
        id = "dividend",
        titleRes = R.string.tool_dividend_title,
        iconRes = R.drawable.ic_tool_dividend,
        summaryRes = R.string.tool_dividend_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.ONEOFF,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_dividend_income, FieldType.AMOUNT, defaultValue = 20000.0)),
        calculator = DividendToolRows
    )

    private fun businessTool() = ToolSpec(
        id = "business",
        titleRes = R.string.tool_business_title,
        iconRes = R.drawable.ic_tool_business,
        summaryRes = R.string.tool_business_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.ONEOFF,
        fields = listOf(
            FieldSpec(KEY_INCOME, R.string.field_annual_business_income, FieldType.AMOUNT, defaultValue = 300000.0),
            FieldSpec(KEY_COST, R.string.field_cost, FieldType.AMOUNT, defaultValue = 100000.0)
        ),
        calculator = BusinessToolRows
    )

    /**
     * Reuses KEY_INCOME as a plain amount. The same number is shown twice: once through
     * ChineseAmountConverter and once through yuan(), so both rows always describe one value.
     */
    private fun amountChineseTool() = ToolSpec(
        id = "amount_cn",
        titleRes = R.string.tool_amount_cn_title,
        iconRes = R.drawable.ic_tool_amount_cn,
        summaryRes = R.string.tool_amount_cn_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(FieldSpec(KEY_INCOME, R.string.field_amount, FieldType.AMOUNT, defaultValue = 123456.78)),
        calculator = { ctx, p ->
            val amount = p[KEY_INCOME] ?: 0.0
            listOf(
                ResultRow(
                    ctx.getString(R.string.result_chinese_amount),
                    ChineseAmountConverter.convert(amount),
                    RowStyle.HIGHLIGHT
                ),
                ResultRow(ctx.getString(R.string.result_amount_lower), yuan(amount)),
                ResultRow(ctx.getString(R.string.result_note), ctx.getString(R.string.result_note_amount_cn), RowStyle.CAPTION)
            )
        }
    )

    /**
     * Category options carry WorkerCategory ordinals, and RetirementAgeTool maps them back by
     * index. The enum's order is what ties the two together.
     */
    private fun retirementAgeTool() = ToolSpec(
        id = "retirement_age",
        titleRes = R.string.tool_retirement_age_title,
        iconRes = R.drawable.ic_tool_retirement,
        summaryRes = R.string.tool_retirement_age_summary,
        category = ToolCategory.DAILY,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_BIRTH_YEAR, R.string.field_birth_year, FieldType.INT, defaultValue = 1980.0, suffix = "年"),
            FieldSpec(KEY_BIRTH_MONTH, R.string.field_birth_month, FieldType.INT, defaultValue = 1.0, suffix = "月"),
            FieldSpec(
                KEY_CATEGORY, R.string.field_worker_category, FieldType.SELECT,
                defaultValue = 0.0,
                options = WorkerCategory.entries.map { c -> SelectOption(c.ordinal.toDouble(), ctx(c.nameRes)) }
            )
        ),
        calculator = RetirementAgeTool
    )

    /**
     * A missing age falls back to 60, which matches the field default, but a missing base or
     * month count becomes 0.
     */
    private fun retirementPensionTool() = ToolSpec(
        id = "retirement_pension",
        titleRes = R.string.tool_pension_title,
        iconRes = R.drawable.ic_tool_pension,
        summaryRes = R.string.tool_pension_summary,
        category = ToolCategory.DAILY,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_AGE, R.string.field_retire_age, FieldType.INT, defaultValue = 60.0, suffix = "岁"),
            FieldSpec(KEY_PENSION_BASE, R.string.field_contribution_base, FieldType.AMOUNT, defaultValue = 8000.0),
            FieldSpec(KEY_MONTHS_SERVED, R.string.field_months_served, FieldType.INT, defaultValue = 360.0, suffix = "个月")
        ),
        calculator = RetirementPensionTool
    )

    /**
     * City option values come from mapIndexed over PROFILES, and SocialInsuranceToolFunction reads
     * PROFILES with the same index. Options and lookup agree only while both use this one list. A
     * missing fund rate falls back to the city's personal rate, while a missing salary becomes 0.0.
     */
    private fun socialInsuranceTool() = ToolSpec(
        id = "social_insurance",
        titleRes = R.string.tool_social_title,
        iconRes = R.drawable.ic_tool_social,
        summaryRes = R.string.tool_social_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_SALARY, R.string.field_monthly_salary, FieldType.AMOUNT, defaultValue = 15000.0),
            FieldSpec(
                KEY_CITY, R.string.field_city, FieldType.SELECT,
                defaultValue = 0.0,
                options = SocialInsuranceCalculator.PROFILES.mapIndexed { i, p -> SelectOption(i.toDouble(), p.cityName) }
            ),
            FieldSpec(KEY_FUND_RATE, R.string.field_fund_rate, FieldType.PERCENT, defaultValue = 12.0, suffix = "%")
        ),
        calculator = SocialInsuranceToolFunction
    )

    /**
     * The months field is truncated by toInt(), and a missing value falls back to 12, matching its
     * default. The other three amounts fall back to 0.0. Tax, cumulative base and rate are shown
     * for the gross salary the calculator derives, not for the entered net target.
     */
    private fun reverseSalaryTool() = ToolSpec(
        id = "reverse_salary",
        titleRes = R.string.tool_reverse_title,
        iconRes = R.drawable.ic_tool_reverse,
        summaryRes = R.string.tool_reverse_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_NET_TARGET, R.string.field_net_target, FieldType.AMOUNT, defaultValue = 15000.0),
            FieldSpec(KEY_SOCIAL, R.string.field_social, FieldType.AMOUNT, defaultValue = 2000.0),
            FieldSpec(KEY_SPECIAL, R.string.field_special_deduction, FieldType.AMOUNT, defaultValue = 1000.0),
            FieldSpec(KEY_MONTHS, R.string.field_months, FieldType.INT, defaultValue = 12.0, suffix = "个月")
        ),
        calculator = ReverseSalaryTool
    )

    /**
     * The rate is in percentage points: 2.6 means 2.6%. The month count is truncated by toInt()
     * and falls back to 12 when missing. The compound selector is reduced to a Boolean that is
     * true only for 1.
     */
    private fun depositTool() = ToolSpec(
        id = "deposit",
        titleRes = R.string.tool_deposit_title,
        iconRes = R.drawable.ic_tool_deposit,
        summaryRes = R.string.tool_deposit_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_PRINCIPAL, R.string.field_deposit_principal, FieldType.AMOUNT, defaultValue = 100000.0),
            FieldSpec(KEY_DEPOSIT_RATE, R.string.field_deposit_rate, FieldType.PERCENT, defaultValue = 2.6, suffix = "%"),
            FieldSpec(KEY_DEPOSIT_MONTHS, R.string.field_deposit_months, FieldType.INT, defaultValue = 12.0, suffix = "个月"),
            FieldSpec(
                KEY_COMPOUND, R.string.field_deposit_compound, FieldType.SELECT,
                defaultValue = 0.0,
                options = listOf(
                    SelectOption(0.0, ctx(R.string.field_deposit_compound_simple)),
                    SelectOption(1.0, ctx(R.string.field_deposit_compound_monthly))
                )
            )
        ),
        calculator = DepositToolRows
    )

    /**
     * The rate is in percentage points: 3.5 means 3.5%. A missing term falls back to 36 months,
     * matching the field default, but a missing principal or rate becomes 0.0.
     */
    private fun carLoanTool() = ToolSpec(
        id = "car_loan",
        titleRes = R.string.tool_car_loan_title,
        iconRes = R.drawable.ic_tool_car_loan,
        summaryRes = R.string.tool_car_loan_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_PRINCIPAL, R.string.field_car_loan_amount, FieldType.AMOUNT, defaultValue = 100000.0),
            FieldSpec(KEY_LOAN_RATE, R.string.field_car_loan_rate, FieldType.PERCENT, defaultValue = 3.5, suffix = "%"),
            FieldSpec(KEY_LOAN_MONTHS, R.string.field_car_loan_months, FieldType.INT, defaultValue = 36.0, suffix = "个月")
        ),
        calculator = CarLoanToolRows
    )

    /**
     * The city index picks a PROFILES entry exactly as in the social insurance tool, but only its
     * cityName is passed on. The scenario is resolved by ordinal, so reordering
     * FundWithdrawalScenario changes which scenario a stored selection means.
     */
    private fun fundWithdrawalTool() = ToolSpec(
        id = "fund_withdrawal",
        titleRes = R.string.tool_fund_withdraw_title,
        iconRes = R.drawable.ic_tool_fund_withdraw,
        summaryRes = R.string.tool_fund_withdraw_summary,
        category = ToolCategory.FINANCE,
        group = ToolGroup.FINANCE,
        fields = listOf(
            FieldSpec(KEY_FUND_BALANCE, R.string.field_fund_balance, FieldType.AMOUNT, defaultValue = 50000.0),
            FieldSpec(KEY_FUND_MONTHLY, R.string.field_fund_monthly, FieldType.AMOUNT, defaultValue = 2000.0),
            FieldSpec(
                KEY_CITY, R.string.field_city, FieldType.SELECT,
                defaultValue = 0.0,
                options = SocialInsuranceCalculator.PROFILES.mapIndexed { i, p -> SelectOption(i.toDouble(), p.cityName) }
            ),
            FieldSpec(
                KEY_FUND_SCENARIO, R.string.field_fund_scenario, FieldType.SELECT,
                defaultValue = 0.0,
                options = FundWithdrawalScenario.entries.map { s -> SelectOption(s.ordinal.toDouble(), ctx(s.nameRes)) }
            )
        ),
        calculator = FundWithdrawalRows
    )

    /** 税率表：无输入字段，结果行即三张税率表。 */
    private fun rateTableTool() = ToolSpec(
        id = "rate_table",
        titleRes = R.string.tool_rate_table_title,
        iconRes = R.drawable.ic_tool_deduction,
        summaryRes = R.string.tool_rate_table_summary,
        category = ToolCategory.TAX,
        group = ToolGroup.ONEOFF,
        fields = emptyList(),
        calculator = { ctx, _ -> RateTableRows.all(ctx) }
    )

    // --- 格式化辅助 ---
    internal fun yuan(value: Double): String = "¥" + Money.format(value)
    internal fun percent(rate: Double): String = Money.formatPercent(rate)
    /**
     * Used only while the fields are built, before any Context exists. Inside the amount_cn
     * calculator lambda, the ctx parameter shadows this function, so ctx.getString there calls the
     * lambda's Context, not this cache.
     */
    private fun ctx(res: Int): String = ResourceCache.get(res)
}
