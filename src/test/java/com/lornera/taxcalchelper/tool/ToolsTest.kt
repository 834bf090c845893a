/*
 * Runs every tool in ToolRegistry through its calculator and compares the rows it returns with
 * figures worked out by hand. Each test finds a tool by id and passes its inputs as a
 * name-to-Double map. It then reads the rows back keyed by the text of a label resource. A renamed
 * input or label therefore shows up as a missing key or an unchanged default, not as a quietly
 * passed check. Expected money values go through ToolRegistry.yuan, so the assertions follow the
 * registry's own money format.
 */
package com.lornera.taxcalchelper.tool

import com.lornera.taxcalchelper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every registered tool, run through its own calculator on figures worked out by hand. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    /**
     * Passed to every calculator, and used to turn label resource ids back into the strings the
     * rows are keyed by.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /** Rows of tool [id] as label -> value. */
    private fun run(id: String, vararg params: Pair<String, Double>): Map<String, String> =
        ToolRegistry.find(id)!!.calculator(ctx, mapOf(*params))
            .associate { it.label.toString() to it.value.toString() }

    /**
     * getValue throws when no row has this label, so a missing row fails loudly. associate keeps
     * only the last of several rows that share a label, so such rows can't be told apart here.
     */
    private fun Map<String, String>.at(label: Int) = getValue(ctx.getString(label))
    /**
     * Expected values are formatted by the registry's own helper, so strings are compared rather
     * than parsed numbers.
     */
    private fun yuan(v: Double) = ToolRegistry.yuan(v)

    @Test
    fun registryHoldsFifteenTools() {
        // Pins both the number and the order of the tools, so adding or reordering a tool means
        // updating this list.
        assertEquals(
            listOf("labor", "manuscript", "royalty", "incidental", "dividend", "business", "amount_cn",
                "retirement_age", "retirement_pension", "social_insurance", "reverse_salary", "deposit",
                "car_loan", "fund_withdrawal", "rate_table"),
            ToolRegistry.all().map { it.id })
    }

    @Test
    fun withholdingIncomes() {
        // 劳务 10000: 减除 20% = 2000, 8000 × 20% = 1600
        val labor = run("labor", "income" to 10000.0)
        assertEquals(yuan(1600.0), labor.at(R.string.result_tax_amount))
        // Net is income less tax: 10000 − 1600 = 8400. The base row shows the amount after the 20%
        // deduction.
        assertEquals(yuan(8400.0), labor.at(R.string.result_net_amount))
        assertEquals(yuan(8000.0), labor.at(R.string.result_tax_base))
        // 劳务 60000: 48000 × 30% − 2000 = 12400
        assertEquals(yuan(12400.0), run("labor", "income" to 60000.0).at(R.string.result_tax_amount))
        // 劳务 3000: 800 减除, 2200 × 20% = 440
        assertEquals(yuan(440.0), run("labor", "income" to 3000.0).at(R.string.result_tax_amount))
        // 稿酬 5000: (5000 − 1000) × 70% × 20% = 560
        val manuscript = run("manuscript", "income" to 5000.0)
        assertEquals(yuan(560.0), manuscript.at(R.string.result_tax_amount))
        // The intermediate row is the base after the 70% reduction: 4000 × 70% = 2800, and 2800 ×
        // 20% gives the 560 above.
        assertEquals(yuan(2800.0), manuscript.at(R.string.result_taxable_reduced70))
        // 特许权 10000: 8000 × 20% = 1600
        assertEquals(yuan(1600.0), run("royalty", "income" to 10000.0).at(R.string.result_tax_amount))
    }

    @Test
    fun flatRateAndBusiness() {
        // Incidental and dividend income are taxed at a flat 20% with no deduction: 10000 → 2000,
        // and 20000 → 4000, leaving 16000 net.
        assertEquals(yuan(2000.0), run("incidental", "income" to 10000.0).at(R.string.result_tax_amount))
        val dividend = run("dividend", "income" to 20000.0)
        assertEquals(yuan(4000.0), dividend.at(R.string.result_tax_amount))
        assertEquals(yuan(16000.0), dividend.at(R.string.result_net_amount))
        // 经营 300000 − 100000 = 200000: 20% − 10500 = 29500
        val business = run("business", "income" to 300000.0, "cost" to 100000.0)
        assertEquals(yuan(29500.0), business.at(R.string.result_tax_amount))
        assertEquals(yuan(200000.0), business.at(R.string.result_tax_base))
        // The quick deduction is reported as its own row: 200000 × 20% = 40000, and 40000 − 10500
        // = 29500.
        assertEquals(yuan(10500.0), business.at(R.string.result_quick_deduction))
    }

    @Test
    fun amountInChinese() {
        // 123456.78 runs through every unit from 十万 down to 分, so a single case covers the 万
        // grouping as well as jiao and fen.
        assertEquals("壹拾贰万叁仟肆佰伍拾陆元柒角捌分",
            run("amount_cn", "income" to 123456.78).at(R.string.result_chinese_amount))
    }

    @Test
    fun retirementAndPension() {
        // 男 1970-06：原 2030-06，距 2025-01 共 65 个月，起始月延 1 个月、每满 4 个月再延 1 个月 → 17 个月 → 2031-11
        val r = run("retirement_age", "birth_year" to 1970.0, "birth_month" to 6.0, "category" to 0.0)
        assertEquals(ctx.getString(R.string.result_year_month, 2031, 11), r.at(R.string.result_retire_date))
        assertEquals(ctx.getString(R.string.result_year_month, 2030, 6), r.at(R.string.result_retire_origin))
        assertEquals(ctx.getString(R.string.result_months_label, 17), r.at(R.string.result_delay_months))
        // 基数 8000 × 15 年 × 1% = 1200 / 月
        val p = run("retirement_pension", "age" to 60.0, "pension_base" to 8000.0, "months_served" to 180.0)
        assertEquals(yuan(1200.0), p.at(R.string.result_pension_monthly))
        // The annual figure is the monthly one times 12: 1200 × 12 = 14400.
        assertEquals(yuan(14400.0), p.at(R.string.result_pension_annual))
    }

    @Test
    fun socialInsuranceClampsToCityUpperBase() {
        // 北京上限 35283：养老 8% 2822.64 + 医疗 2% 705.66 + 失业 0.5% 176.42 + 公积金 12% 4233.96
        val rows = run("social_insurance", "salary" to 1_000_000.0, "city" to 0.0, "fund_rate" to 12.0)
        // A salary far above the ceiling clamps the base to the city's upper limit, so the base
        // shows 35283 and not the salary.
        assertEquals(yuan(35283.0), rows.at(R.string.result_social_base))
        // The personal total is the sum of the four shares: 2822.64 + 705.66 + 176.42 + 4233.96 =
        // 7938.68.
        assertEquals(yuan(7938.68), rows.at(R.string.result_social_personal))
        // 两行都叫「说明」，所以按行列表找上限提示
        val all = ToolRegistry.find("social_insurance")!!.calculator(ctx, mapOf("salary" to 1_000_000.0))
        // Only salary is passed here, so city and fund rate take the calculator's defaults. The
        // clamp note is still expected to name the 35283 ceiling.
        assertTrue(all.any { it.value == ctx.getString(R.string.result_note_social_base_clamp, yuan(35283.0)) })
    }

    @Test
    fun reverseSalaryRoundTrip() {
        // 税前 12000、社保 2000，第 12 月累计 60000 → 10%：本月税 (6000−2520) − (5500−2520) = 500，实发 9500
        val rows = run("reverse_salary", "net_target" to 9500.0, "social" to 2000.0, "special" to 0.0, "months" to 12.0)
        assertEquals(yuan(12000.0), rows.at(R.string.result_reverse_gross))
        assertEquals(yuan(500.0), rows.at(R.string.result_tax_monthly))
        // With special set to 0, the cumulative base is (12000 − 2000 − 5000) × 12 = 60000. The
        // recovered gross satisfies 12000 − 2000 − 500 = 9500.
        assertEquals(yuan(60000.0), rows.at(R.string.result_cumulative_base))
    }

    @Test
    fun depositAndCarLoan() {
        val d = run("deposit", "principal" to 100000.0, "deposit_rate" to 2.6, "deposit_months" to 12.0, "compound" to 0.0)
        // Simple interest over a full year: 100000 × 2.6% × 12 / 12 = 2600.
        assertEquals(yuan(2600.0), d.at(R.string.result_deposit_interest))
        assertEquals(yuan(102600.0), d.at(R.string.result_deposit_total))
        // 12000 元、年利率 6%、12 期：月供 1032.80，利息 393.6
        val c = run("car_loan", "principal" to 12000.0, "loan_rate" to 6.0, "loan_months" to 12.0)
        assertEquals(yuan(1032.80), c.at(R.string.result_car_monthly))
        // Interest is the total repaid minus the principal: 1032.80 × 12 − 12000 = 393.6.
        assertEquals(yuan(393.6), c.at(R.string.result_car_interest))
    }

    @Test
    fun fundWithdrawal() {
        // 销户（离职）：一次性取出全部余额
        val leave = run("fund_withdrawal", "fund_balance" to 50000.0, "fund_monthly" to 2000.0,
            "city" to 0.0, "fund_scenario" to 2.0)
        assertEquals(yuan(50000.0), leave.at(R.string.result_fund_lump))
        // 租房：余额 10000 / 月缴 1000 = 10 期 × 月额度，封顶余额
        val rent = run("fund_withdrawal", "fund_balance" to 10000.0, "fund_monthly" to 1000.0,
            "city" to 0.0, "fund_scenario" to 0.0)
        assertEquals(yuan(10000.0), rent.at(R.string.result_fund_withdrawable))
    }

    @Test
    fun rateTableListsThreeTables() {
        val rows = ToolRegistry.find("rate_table")!!.calculator(ctx, emptyMap())
        // 3 headings + 7 + 7 + 5 brackets + policy end + disclaimer
        assertEquals(24, rows.size)
        assertEquals(ctx.getString(R.string.result_rate_table_annual), rows[0].label)
        // Row 0 is the annual heading and rows 1–7 are its brackets, so row 7 is the top annual
        // bracket at 45%.
        assertEquals(ctx.getString(R.string.result_rate_item, ToolRegistry.percent(0.45)), rows[7].label)
    }
}
