/*
 * Drives a mortgage fixed-cost calculator screen: it builds a form of FormFieldView inputs kept by
 * key in `fields`, and tracks three choices: loan type (from the segment control), calculation
 * mode and rate algorithm (both from select fields). Each field edit stores some values into
 * CalcPrefs, updates the matching choice and its field visibility, then calls refresh. refresh
 * computes both repayment methods through MortgageCalculator and renders one result card per
 * method. The card chosen as currentMethod decides which monthly payment the apply button writes
 * to CalcPrefs.fixedMonthlyCost.
 */
package com.lornera.taxcalchelper.ui.fixedcost

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.MortgageCalculator
import com.lornera.taxcalchelper.tax.MortgageInput
import com.lornera.taxcalchelper.tax.MortgageResult
import com.lornera.taxcalchelper.tax.RateAlgorithm
import com.lornera.taxcalchelper.tax.RepaymentMethod
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.tool.SelectOption
import com.lornera.taxcalchelper.ui.calc.CalculatorActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.mortgage.MortgageDetailActivity
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import com.lornera.taxcalchelper.ui.widget.SegmentedView
import com.lornera.taxcalchelper.ui.widget.enableCardRipple
import com.lornera.taxcalchelper.util.SystemBars

/**
 * 固定费用页。支持商贷/公积金/组合三种贷款类型、
 * 两套测算模式（直接输入贷款额/按房价反推贷款额）、三种利率算法（基准利率/折扣/加减点）。
 *
 * 这里只按所选算法解析出一个有效年利率，利息计算交给 [MortgageCalculator]。
 */
class FixedCostActivity : AppCompatActivity() {

    /** 贷款类型分段值。 */
    private var loanType = TYPE_COMMERCIAL

    /** 测算模式值。 */
    private var calcMode = MODE_BY_AMOUNT

    /** 利率算法值。 */
    private var rateAlgorithm = RATE_LPR_BASE

    /** 当前选中的还款方式；决定"应用为固定费用"写入的月供。 */
    private var currentMethod = RepaymentMethod.EQUAL_PAYMENT

    /**
     * Filled once by buildForm; every lookup uses `?.`, so a key that is not here makes value()
     * return 0.0 instead of failing.
     */
    private val fields = mutableMapOf<String, FormFieldView>()

    /**
     * Result cards for the two repayment methods; refresh re-renders both on every change, and
     * tapping one makes it currentMethod.
     */
    private lateinit var equalPaymentCard: LinearLayout
    private lateinit var equalPrincipalCard: LinearLayout
    private lateinit var rateNote: TextView
    private lateinit var effectiveRateView: TextView
    private lateinit var scheduleButton: TextView
    private lateinit var applyButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_fixed_cost)

        SystemBars.applySystemBarInsets(findViewById(R.id.toolbar), topInset = true, rightInset = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.scroll_content), leftInset = true, rightInset = true)

        equalPaymentCard = findViewById(R.id.equal_payment_card)
        equalPrincipalCard = findViewById(R.id.equal_principal_card)
        rateNote = findViewById(R.id.tv_rate_note)
        effectiveRateView = findViewById(R.id.tv_effective_rate)
        scheduleButton = findViewById(R.id.btn_schedule)
        applyButton = findViewById(R.id.btn_apply)

        findViewById<TextView>(R.id.tv_title).setText(R.string.fixed_cost_title)
        findViewById<View>(R.id.toolbar).setOnClickListener { finish() }

        // getInt runs only when a bundle exists, so a fresh start falls back to the three defaults
        // through the elvis operator.
        loanType = savedInstanceState?.getInt(KEY_LOAN_TYPE) ?: TYPE_COMMERCIAL
        calcMode = savedInstanceState?.getInt(KEY_CALC_MODE) ?: MODE_BY_AMOUNT
        rateAlgorithm = savedInstanceState?.getInt(KEY_RATE_ALGO) ?: RATE_LPR_BASE

        // Order matters: the lateinit views above and the fields map filled by buildForm must both
        // exist before the apply* calls and refresh read them.
        buildForm(findViewById(R.id.form_container), savedInstanceState)
        bindSegment()
        bindActions()

        // applyLoanType runs after buildForm, so it sets the rate field to 3.50 or 2.85 for the
        // restored loan type on every creation.
        applyLoanType()
        applyCalcMode()
        applyRateAlgorithm()
        refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_LOAN_TYPE, loanType)
        outState.putInt(KEY_CALC_MODE, calcMode)
        outState.putInt(KEY_RATE_ALGO, rateAlgorithm)
        // Among the form keys, only the fund rate is saved here; buildForm reads it back with
        // getDouble under the same key.
        fields[KEY_FUND_RATE]?.let { outState.putDouble(KEY_FUND_RATE, it.value()) }
    }

    private fun buildForm(container: LinearLayout, savedInstanceState: Bundle?) {
        val modeOptions = listOf(
            SelectOption(MODE_BY_AMOUNT.toDouble(), getString(R.string.fixed_cost_mode_amount)),
            SelectOption(MODE_BY_HOUSE.toDouble(), getString(R.string.fixed_cost_mode_house)),
        )
        val rateAlgoOptions = listOf(
            SelectOption(RATE_LPR_BASE.toDouble(), getString(R.string.fixed_cost_algo_lpr)),
            SelectOption(RATE_DISCOUNT.toDouble(), getString(R.string.fixed_cost_algo_discount)),
            SelectOption(RATE_SPREAD.toDouble(), getString(R.string.fixed_cost_algo_spread)),
        )
        // Option values are the years themselves, so a picked option such as 20.0 becomes a
        // 20-year term through toInt.
        val yearOptions = LOAN_YEARS.map { SelectOption(it.toDouble(), "$it 年") }
        // Produces 13 options, 0 through 12; 0 gets its own label and the others read as a month
        // count.
        val firstMonthOptions = (0..12).map {
            SelectOption(it.toDouble(), if (it == 0) "不限" else "$it 月")
        }

        // The two selects take the restored calcMode and rateAlgorithm as their defaults; rate and
        // fund rate start at the fixed 3.50 and 2.85, and the other fields start from CalcPrefs.
        val entries = listOf(
            Field(KEY_CALC_MODE, R.string.fixed_cost_field_calc_mode, FieldType.SELECT, "",
                calcMode.toDouble(), modeOptions),
            Field(KEY_LOAN_AMOUNT, R.string.fixed_cost_field_loan_amount, FieldType.AMOUNT, "元",
                CalcPrefs.loanAmount),
            Field(KEY_HOUSE_PRICE, R.string.fixed_cost_field_house_price, FieldType.AMOUNT, "元",
                CalcPrefs.housePrice),
            Field(KEY_AREA, R.string.fixed_cost_field_area, FieldType.AMOUNT, "㎡",
                CalcPrefs.houseArea),
            Field(KEY_DOWN_PAY, R.string.fixed_cost_field_down_payment, FieldType.PERCENT, "%",
                CalcPrefs.downPaymentRatio),
            Field(KEY_RATE_ALGO, R.string.fixed_cost_field_rate_algo, FieldType.SELECT, "",
                rateAlgorithm.toDouble(), rateAlgoOptions),
            Field(KEY_RATE, R.string.fixed_cost_field_rate, FieldType.PERCENT, "%", 3.50),
            Field(KEY_RATE_PARAM, R.string.fixed_cost_field_rate_param, FieldType.AMOUNT, "",
                CalcPrefs.rateParam),
            Field(KEY_YEARS, R.string.fixed_cost_field_years, FieldType.SELECT, "",
                CalcPrefs.loanYears.toDouble(), yearOptions),
            Field(KEY_FIRST_MONTH, R.string.fixed_cost_field_first_month, FieldType.SELECT, "",
                CalcPrefs.firstPaymentMonth.toDouble(), firstMonthOptions),
            Field(KEY_FUND_AMOUNT, R.string.fixed_cost_field_fund_amount, FieldType.AMOUNT, "元",
                CalcPrefs.fundAmount),
            Field(KEY_FUND_RATE, R.string.fixed_cost_field_fund_rate, FieldType.PERCENT, "%", 2.85),
        )

        for (entry in entries) {
            // Only a key present in the bundle overrides the default. Without it the field shows
            // the CalcPrefs value or the built-in default. The two selects saved as ints already
            // get their restored calcMode and rateAlgorithm as defaults.
            val savedValue = if (savedInstanceState?.containsKey(entry.key) == true &&
                entry.key != KEY_CALC_MODE && entry.key != KEY_RATE_ALGO) {
                // Both ints are skipped because getDouble on an int entry would not return the
                // stored number; their restored values already arrive as defaults.
                savedInstanceState.getDouble(entry.key)
            } else {
                null
            }
            val field = FormFieldView(this)
            // Every edit is first handed to persist (which ignores keys it does not store) and
            // then to onFieldChanged, which ends in a full refresh.
            field.setOnValueChanged { v ->
                persist(entry.key, v)
                onFieldChanged(entry.key)
            }
            field.bind(
                FieldSpec(
                    entry.key,
                    entry.labelRes,
                    entry.type,
                    "0",
                    entry.defaultValue,
                    entry.options,
                    entry.suffix,
                ),
                savedValue ?: entry.defaultValue,
            )
            container.addView(field, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Registered after it is bound and added, so later lookups by key find this exact
            // view.
            fields[entry.key] = field
        }
    }

    /** 测算模式与利率算法会联动 UI，其余字段直接走 refresh。 */
    private fun onFieldChanged(key: String) {
        // refresh reads the member fields, not the selects, so they must be copied from the field
        // values before it runs; for example a picked 1.0 in the mode select sets calcMode to
        // MODE_BY_HOUSE.
        when (key) {
            KEY_CALC_MODE -> {
                calcMode = fields[KEY_CALC_MODE]?.value()?.toInt() ?: MODE_BY_AMOUNT
                applyCalcMode()
            }
            KEY_RATE_ALGO -> {
                rateAlgorithm = fields[KEY_RATE_ALGO]?.value()?.toInt() ?: RATE_LPR_BASE
                applyRateAlgorithm()
            }
        }
        refresh()
    }

    /**
     * Called at start-up and from the segment callback; it controls visibility and the rate
     * default but does not refresh by itself.
     */
    private fun applyLoanType() {
        // 组合贷款才需要录入公积金贷款额/利率。
        fields[KEY_FUND_AMOUNT]?.setVisibility(visibleIf(loanType == TYPE_COMBINED))
        fields[KEY_FUND_RATE]?.setVisibility(visibleIf(loanType == TYPE_COMBINED))

        // 按贷款类型重置利率默认值。
        val rate = fields[KEY_RATE]
        // Overwrites whatever rate was typed each time the loan type changes.
        if (loanType == TYPE_FUND) {
            rate?.setValueSilent(2.85)
        } else {
            rate?.setValueSilent(3.50)
        }
        rateNote.text = getString(R.string.fixed_cost_rate_note, plain(3.50), plain(2.85))
    }

    private fun applyCalcMode() {
        // Only one of the two loan-amount sources is shown at a time: the amount field, or price,
        // area and down payment together.
        val byAmount = calcMode == MODE_BY_AMOUNT
        val byHouse = calcMode == MODE_BY_HOUSE
        fields[KEY_LOAN_AMOUNT]?.setVisibility(visibleIf(byAmount))
        fields[KEY_HOUSE_PRICE]?.setVisibility(visibleIf(byHouse))
        fields[KEY_AREA]?.setVisibility(visibleIf(byHouse))
        fields[KEY_DOWN_PAY]?.setVisibility(visibleIf(byHouse))
    }

    private fun applyRateAlgorithm() {
        // In base mode the rate field is shown and editable; under discount or spread the
        // parameter field takes its place.
        val baseLpr = rateAlgorithm == RATE_LPR_BASE
        fields[KEY_RATE]?.setVisibility(visibleIf(baseLpr))
        fields[KEY_RATE_PARAM]?.setVisibility(visibleIf(!baseLpr))

        // 仅基准利率模式下允许编辑利率。
        fields[KEY_RATE]?.setInputEnabled(baseLpr)

        // Any value other than RATE_DISCOUNT, including the base mode where the field is hidden,
        // gets the spread hint.
        fields[KEY_RATE_PARAM]?.setHint(
            if (rateAlgorithm == RATE_DISCOUNT) {
                getString(R.string.fixed_cost_param_discount_hint)
            } else {
                getString(R.string.fixed_cost_param_spread_hint)
            },
        )
    }

    private fun bindSegment() {
        // The callback stores the tapped index as loanType, so the three labels must stay in the
        // order of TYPE_COMMERCIAL, TYPE_FUND and TYPE_COMBINED.
        findViewById<SegmentedView>(R.id.segment_loan_type).setItems(
            listOf(
                getString(R.string.fixed_cost_segment_commercial),
                getString(R.string.fixed_cost_segment_fund),
                getString(R.string.fixed_cost_segment_combined),
            ),
            loanType,
        ) { index ->
            loanType = index
            applyLoanType()
            refresh()
        }
    }

    private fun bindActions() {
        // One listener is shared by the entry row and its action text, so both open the same
        // calculator.
        val openSocial = View.OnClickListener {
            startActivity(CalculatorActivity.intent(this, "social_insurance"))
        }
        findViewById<View>(R.id.ll_social_entry).setOnClickListener(openSocial)
        findViewById<TextView>(R.id.tv_social_action).setOnClickListener(openSocial)

        equalPaymentCard.setOnClickListener { selectMethod(RepaymentMethod.EQUAL_PAYMENT) }
        equalPrincipalCard.setOnClickListener { selectMethod(RepaymentMethod.EQUAL_PRINCIPAL) }

        scheduleButton.setOnClickListener {
            // Builds the input at tap time, so the detail screen gets the current form values; the
            // boolean tells it which method is selected.
            startActivity(MortgageDetailActivity.intent(
                this, buildInput(), currentMethod == RepaymentMethod.EQUAL_PAYMENT))
        }

        applyButton.setOnClickListener { applyAsFixedCost() }
    }

    private fun selectMethod(method: RepaymentMethod) {
        // Skips refresh when the tapped card is already selected.
        if (currentMethod == method) return
        currentMethod = method
        refresh()
    }

    // ---------- 从字段组装 MortgageInput ----------

    private fun value(key: String): Double = fields[key]?.value() ?: 0.0

    /** 按测算模式解析贷款本金：反推模式由房价、面积与首付比例得出。 */
    private fun loanAmount(): Double {
        // The house-price inputs are read only in MODE_BY_HOUSE; any other mode uses the typed
        // loan amount.
        return if (calcMode == MODE_BY_HOUSE) {
            MortgageCalculator.loanFromHousePrice(value(KEY_HOUSE_PRICE), value(KEY_AREA), value(KEY_DOWN_PAY))
        } else {
            value(KEY_LOAN_AMOUNT)
        }
    }

    /** 按利率算法解析出本次试算采用的有效年利率；未填有效利率时回落到默认利率。 */
    private fun effectiveRate(): Double {
        // Fund loans always use 2.85 and ignore the rate field; other types use the typed rate
        // when it is positive, so a blank or 0 rate gives 3.50.
        val baseRate = if (loanType == TYPE_FUND) {
            2.85
        } else {
            val entered = value(KEY_RATE)
            if (entered > 0.0) entered else 3.50
        }
        if (rateAlgorithm == RATE_LPR_BASE) return baseRate

        // Any non-base value other than RATE_DISCOUNT is treated as SPREAD; the parameter field is
        // passed through unchanged.
        val algorithm = if (rateAlgorithm == RATE_DISCOUNT) RateAlgorithm.DISCOUNT else RateAlgorithm.SPREAD
        return MortgageCalculator.resolveRate(baseRate, algorithm, value(KEY_RATE_PARAM))
    }

    private fun buildInput(): MortgageInput {
        val amount = loanAmount()
        // 组合贷款的公积金额不能超过总贷款额。
        val fundPart = when (loanType) {
            // A fund-only loan counts the whole amount as fund; in a combined loan the fund part
            // is clamped, so a fund entry of 1,200,000 against an amount of 1,000,000 gives
            // 1,000,000. coerceIn throws IllegalArgumentException if amount is below 0.
            TYPE_FUND -> amount
            TYPE_COMBINED -> value(KEY_FUND_AMOUNT).coerceIn(0.0, amount)
            else -> 0.0
        }
        // The fund rate is always read from its field, even when that field is hidden for
        // non-combined types.
        return MortgageInput(
            loanAmount = amount,
            annualRate = effectiveRate(),
            years = years(),
            fundLoanAmount = fundPart,
            fundAnnualRate = value(KEY_FUND_RATE),
            firstPaymentMonth = value(KEY_FIRST_MONTH).toInt(),
        )
    }

    private fun years(): Int {
        // The select's option values are the terms in years themselves (LOAN_YEARS), e.g. 20.
        return value(KEY_YEARS).toInt()
    }

    private fun calculate(method: RepaymentMethod): MortgageResult {
        val input = buildInput()
        // Only combined loans pass the whole input; the other types use just the amount, effective
        // rate and term, so the fund fields and first payment month do not affect them.
        return if (loanType == TYPE_COMBINED) {
            MortgageCalculator.calculateCombined(input, method)
        } else {
            MortgageCalculator.calculateLoan(input.loanAmount, input.annualRate, input.years, method)
        }
    }

    private fun refresh() {
        // Both methods are computed on every refresh so both cards stay current whichever one is
        // selected.
        val equal = calculate(RepaymentMethod.EQUAL_PAYMENT)
        val decreasing = calculate(RepaymentMethod.EQUAL_PRINCIPAL)

        ResultRenderer.render(equalPaymentCard, rows(equal, equalPayment = true))
        ResultRenderer.render(equalPrincipalCard, rows(decreasing, equalPayment = false))
        applySelectedStroke(equalPaymentCard, currentMethod == RepaymentMethod.EQUAL_PAYMENT)
        applySelectedStroke(equalPrincipalCard, currentMethod == RepaymentMethod.EQUAL_PRINCIPAL)

        // Shows the effective rate next to the fixed 3.50 reference.
        effectiveRateView.text = getString(
            R.string.fixed_cost_effective_rate,
            percentValue(effectiveRate()),
            percentValue(3.50),
        )
        scheduleButton.enableCardRipple()
    }

    private fun applySelectedStroke(card: LinearLayout, selected: Boolean) {
        // The unselected card is given a transparent background rather than keeping its previous
        // one.
        card.setBackgroundResource(
            if (selected) R.drawable.bg_card_selected else android.R.color.transparent,
        )
        card.isSelected = selected
    }

    /**
     * 生成单卡结果行。等额本金月供逐月递减，额外展示末月还款。
     */
    private fun rows(r: MortgageResult, equalPayment: Boolean): List<ResultRow> {
        val list = mutableListOf<ResultRow>()
        // The monthly row comes first in both cards; only the principal card adds a last-payment
        // row after it.
        list += ResultRow(getString(R.string.fixed_cost_row_monthly), fmt(r.monthlyPayment), RowStyle.HIGHLIGHT)
        if (!equalPayment) {
            // An empty schedule simply omits the last-payment row.
            val last = r.schedule.lastOrNull()
            if (last != null) {
                list += ResultRow(getString(R.string.fixed_cost_row_last_payment), fmt(last.payment))
            }
        }
        list += ResultRow(getString(R.string.fixed_cost_row_total_interest), fmt(r.totalInterest))
        list += ResultRow(getString(R.string.fixed_cost_row_total_payment), fmt(r.totalPayment))
        // Interest-to-principal ratio, with a zero loan giving 0.0 instead of dividing by zero;
        // 300,000 interest on 1,000,000 gives 0.3 for formatPercent.
        list += ResultRow(getString(R.string.fixed_cost_row_ratio),
            percentRatio(if (r.loanAmount > 0.0) r.totalInterest / r.loanAmount else 0.0))
        return list
    }

    // ---------- 持久化 ----------

    private fun persist(key: String, v: Double) {
        // Calculation mode, rate algorithm, rate and fund rate are not written here, so they are
        // not kept in CalcPrefs between launches.
        when (key) {
            KEY_LOAN_AMOUNT -> CalcPrefs.loanAmount = v
            KEY_HOUSE_PRICE -> CalcPrefs.housePrice = v
            KEY_AREA -> CalcPrefs.houseArea = v
            KEY_DOWN_PAY -> CalcPrefs.downPaymentRatio = v
            KEY_RATE_PARAM -> CalcPrefs.rateParam = v
            // The stored value is the picked term in years.
            KEY_YEARS -> CalcPrefs.loanYears = v.toInt()
            // toInt truncates, so the whole-number option values come back unchanged.
            KEY_FIRST_MONTH -> CalcPrefs.firstPaymentMonth = v.toInt()
            KEY_FUND_AMOUNT -> CalcPrefs.fundAmount = v
            else -> Unit
        }
    }

    // ---------- 应用为固定费用 ----------

    private fun applyAsFixedCost() {
        // 取当前还款方式的月供作为每月固定费用。
        val monthly = calculate(currentMethod).monthlyPayment
        // Recomputes with the current method instead of reading the card, so the form values at
        // tap time are used.
        CalcPrefs.fixedMonthlyCost = monthly
        Toast.makeText(this, R.string.fixed_cost_applied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Currency strings used in every result row share this prefix.
     */
    private fun fmt(value: Double): String = "¥" + Money.format(value)

    private fun percentValue(rate: Double): String = Money.formatPercentValue(rate)

    private fun percentRatio(ratio: Double): String = Money.formatPercent(ratio)

    private fun plain(value: Double): String = Money.format(value)

    /**
     * GONE rather than INVISIBLE, so hidden fields take no space in the form.
     */
    private fun visibleIf(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    /**
     * Form description used only inside buildForm; options stay empty for fields that are not
     * selects.
     */
    private class Field(
        val key: String,
        val labelRes: Int,
        val type: FieldType,
        val suffix: String,
        val defaultValue: Double,
        val options: List<SelectOption> = emptyList(),
    )

    companion object {
        private const val KEY_LOAN_TYPE = "loan_type"
        private const val KEY_CALC_MODE = "calc_mode"
        private const val KEY_RATE_ALGO = "rate_algo"
        private const val KEY_LOAN_AMOUNT = "loan_amount"
        private const val KEY_HOUSE_PRICE = "house_price"
        private const val KEY_AREA = "area"
        private const val KEY_DOWN_PAY = "down_payment"
        private const val KEY_RATE = "rate"
        private const val KEY_RATE_PARAM = "rate_param"
        private const val KEY_YEARS = "years"
        private const val KEY_FIRST_MONTH = "first_month"
        private const val KEY_FUND_AMOUNT = "fund_amount"
        private const val KEY_FUND_RATE = "fund_rate"

        /**
         * These values also serve as the select option values (as doubles) and the saved-state
         * ints, so they must stay distinct within each group.
         */
        private const val TYPE_COMMERCIAL = 0
        private const val TYPE_FUND = 1
        private const val TYPE_COMBINED = 2

        private const val MODE_BY_AMOUNT = 0
        private const val MODE_BY_HOUSE = 1

        private const val RATE_LPR_BASE = 0
        private const val RATE_DISCOUNT = 1
        private const val RATE_SPREAD = 2

        /**
         * The terms offered by the years select; option values and persisted values are these years.
         */
        private val LOAN_YEARS = listOf(5, 10, 15, 20, 25, 30)
    }
}
