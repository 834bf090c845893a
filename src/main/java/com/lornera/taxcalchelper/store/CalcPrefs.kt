/*
 * Keeps the calculator's form values in MMKVStore. Each property getter reads the stored value or
 * falls back to a default, and each setter writes straight through. The special-deduction form is
 * stored as one JSON string: saveDeductionInput writes it, loadDeductionInput parses it back, and
 * loadDeductionMonthlyTotal passes the parsed input to DeductionCalculator. The default for
 * housingFundRate comes from currentProfile, which reads cityName. So until a rate is saved,
 * changing the city also changes the rate returned. reset removes every key listed in ALL_KEYS.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.DeductionInput
import com.lornera.taxcalchelper.tax.RentTier
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator
import com.lornera.taxcalchelper.util.MMKVStore
import org.json.JSONObject

/**
 * 计算偏好：工资、五险、城市、公积金比例、固定成本、房贷表单与专项附加扣除，全部经 MMKVStore 持久化。
 * 每个属性读写都直接落到存储，没有内存缓存。
 */
object CalcPrefs {
    private const val KEY_MONTHLY_SALARY = "prefs_monthly_salary"
    private const val KEY_SOCIAL_MONTHLY = "prefs_social_monthly"
    private const val KEY_FIXED_MONTHLY_COST = "prefs_fixed_monthly_cost"
    private const val KEY_MONTHS_PAID = "prefs_months_paid"
    private const val KEY_CITY_NAME = "prefs_city_name"
    private const val KEY_HOUSING_FUND_RATE = "prefs_housing_fund_rate"
    private const val KEY_LOAN_AMOUNT = "prefs_loan_amount"
    private const val KEY_HOUSE_PRICE = "prefs_house_price"
    private const val KEY_HOUSE_AREA = "prefs_house_area"
    private const val KEY_DOWN_PAYMENT_RATIO = "prefs_down_payment_ratio"
    private const val KEY_RATE_PARAM = "prefs_rate_param"
    private const val KEY_LOAN_YEARS = "prefs_loan_years"
    private const val KEY_FIRST_PAYMENT_MONTH = "prefs_first_payment_month"
    private const val KEY_FUND_AMOUNT = "prefs_fund_amount"
    private const val KEY_DEDUCTION_INPUT = "prefs_deduction_input"

    /**
     * reset clears only the keys in this list. A new KEY_ constant that is left out here would
     * survive a reset and keep its old value.
     */
    private val ALL_KEYS = listOf(
        KEY_MONTHLY_SALARY, KEY_SOCIAL_MONTHLY, KEY_FIXED_MONTHLY_COST, KEY_MONTHS_PAID,
        KEY_CITY_NAME, KEY_HOUSING_FUND_RATE, KEY_LOAN_AMOUNT, KEY_HOUSE_PRICE, KEY_HOUSE_AREA,
        KEY_DOWN_PAYMENT_RATIO, KEY_RATE_PARAM, KEY_LOAN_YEARS, KEY_FIRST_PAYMENT_MONTH,
        KEY_FUND_AMOUNT, KEY_DEDUCTION_INPUT
    )

    /** 税前月工资（元）。 */
    var monthlySalary: Double
        get() = MMKVStore.getDouble(KEY_MONTHLY_SALARY, 10000.0)
        set(value) = MMKVStore.putDouble(KEY_MONTHLY_SALARY, value)

    /** 个人每月五险一金（元）；0 表示未填，偏好页按城市规则估算。 */
    var socialInsuranceMonthly: Double
        get() = MMKVStore.getDouble(KEY_SOCIAL_MONTHLY, 0.0)
        set(value) = MMKVStore.putDouble(KEY_SOCIAL_MONTHLY, value)

    /** 每月固定成本（如房贷月供，元）。 */
    var fixedMonthlyCost: Double
        get() = MMKVStore.getDouble(KEY_FIXED_MONTHLY_COST, 0.0)
        set(value) = MMKVStore.putDouble(KEY_FIXED_MONTHLY_COST, value)

    /** 本年已发薪月数，1..12，默认全年 12 个月。 */
    var monthsPaid: Int
        get() = MMKVStore.getInt(KEY_MONTHS_PAID, 12)
        set(value) = MMKVStore.putInt(KEY_MONTHS_PAID, value)

    /** 当前城市名，默认 PROFILES 第一项。 */
    var cityName: String
        get() = MMKVStore.getString(KEY_CITY_NAME, SocialInsuranceCalculator.PROFILES.first().cityName)
        set(value) = MMKVStore.putString(KEY_CITY_NAME, value)

    /** 公积金个人比例，小数（0.07 = 7%），默认取当前城市的个人比例。 */
    var housingFundRate: Double
        get() = MMKVStore.getDouble(KEY_HOUSING_FUND_RATE, currentProfile().housingFund.personal)
        set(value) = MMKVStore.putDouble(KEY_HOUSING_FUND_RATE, value)

    // ---- 固定费用（房贷）页表单 ----

    var loanAmount: Double
        get() = MMKVStore.getDouble(KEY_LOAN_AMOUNT, 1_000_000.0)
        set(value) = MMKVStore.putDouble(KEY_LOAN_AMOUNT, value)

    /**
     * Read as a price per ㎡ when houseArea is above 0, and as a total price otherwise, because
     * MortgageCalculator.loanFromHousePrice branches on the area.
     */
    var housePrice: Double
        get() = MMKVStore.getDouble(KEY_HOUSE_PRICE, 30000.0)
        set(value) = MMKVStore.putDouble(KEY_HOUSE_PRICE, value)

    /** 面积（㎡）。 */
    var houseArea: Double
        get() = MMKVStore.getDouble(KEY_HOUSE_AREA, 100.0)
        set(value) = MMKVStore.putDouble(KEY_HOUSE_AREA, value)

    /** 首付比例，百分数（30 = 30%）。 */
    var downPaymentRatio: Double
        get() = MMKVStore.getDouble(KEY_DOWN_PAYMENT_RATIO, 30.0)
        set(value) = MMKVStore.putDouble(KEY_DOWN_PAYMENT_RATIO, value)

    /** 利率算法参数：折扣或加减点。 */
    var rateParam: Double
        get() = MMKVStore.getDouble(KEY_RATE_PARAM, 0.0)
        set(value) = MMKVStore.putDouble(KEY_RATE_PARAM, value)

    /** 贷款年限（年）。 */
    var loanYears: Int
        get() = MMKVStore.getInt(KEY_LOAN_YEARS, 30)
        set(value) = MMKVStore.putInt(KEY_LOAN_YEARS, value)

    /** 首次还款月份，0 = 不限。 */
    var firstPaymentMonth: Int
        get() = MMKVStore.getInt(KEY_FIRST_PAYMENT_MONTH, 0)
        set(value) = MMKVStore.putInt(KEY_FIRST_PAYMENT_MONTH, value)

    /** 组合贷中的公积金贷款额（元）。 */
    var fundAmount: Double
        get() = MMKVStore.getDouble(KEY_FUND_AMOUNT, 0.0)
        set(value) = MMKVStore.putDouble(KEY_FUND_AMOUNT, value)

    /** cityName 对应的城市；名字不在 PROFILES 中时取第一项。 */
    fun currentProfile() =
        SocialInsuranceCalculator.PROFILES.firstOrNull { it.cityName == cityName }
            ?: SocialInsuranceCalculator.PROFILES.first()

    /** 清除全部偏好（含专项附加扣除），之后各属性回到默认值。历史与副业台账不受影响。 */
    fun reset() {
        // Once the keys are removed, housingFundRate again follows the current city. cityName has
        // also been removed, so that is the first profile in PROFILES.
        ALL_KEYS.forEach { MMKVStore.remove(it) }
    }

    // ---- 专项附加扣除：整份 DeductionInput 存为一个 JSON ----

    fun loadDeductionInput(): DeductionInput {
        // An empty default lets the next line tell "never saved" apart from a saved form.
        val raw = MMKVStore.getString(KEY_DEDUCTION_INPUT, "")
        // Nothing saved yet, or a blank value, gives the all-default input without any parsing.
        if (raw.isBlank()) return DeductionInput()
        // JSONObject throws JSONException when the stored text is not valid JSON. This method does
        // not catch it.
        val o = JSONObject(raw)
        // A default instance supplies the fallback for each field missing from older or partial
        // JSON. This way the defaults are defined only in DeductionInput.
        val d = DeductionInput()
        return DeductionInput(
            childCount = o.optInt("childCount", d.childCount),
            infantCount = o.optInt("infantCount", d.infantCount),
            educationAcademic = o.optBoolean("educationAcademic", d.educationAcademic),
            educationCertificate = o.optBoolean("educationCertificate", d.educationCertificate),
            housingLoan = o.optBoolean("housingLoan", d.housingLoan),
            rentTier = RentTier.entries.firstOrNull { it.name == o.optString("rentTier") },
            elderly = o.optBoolean("elderly", d.elderly),
            elderlySole = o.optBoolean("elderlySole", d.elderlySole),
            elderlyShare = o.optDouble("elderlyShare", d.elderlyShare),
            medicalExpense = o.optDouble("medicalExpense", d.medicalExpense),
        )
    }

    /**
     * The keys written here must match the names read in loadDeductionInput. A field with a
     * mismatched key silently loads as its default.
     */
    fun saveDeductionInput(input: DeductionInput) {
        // A null rentTier is written as an empty string. No RentTier name matches an empty string,
        // so it loads back as null.
        val o = JSONObject()
            .put("childCount", input.childCount)
            .put("infantCount", input.infantCount)
            .put("educationAcademic", input.educationAcademic)
            .put("educationCertificate", input.educationCertificate)
            .put("housingLoan", input.housingLoan)
            .put("rentTier", input.rentTier?.name ?: "")
            .put("elderly", input.elderly)
            .put("elderlySole", input.elderlySole)
            .put("elderlyShare", input.elderlyShare)
            .put("medicalExpense", input.medicalExpense)
        // The whole form is one string under one key, so a save replaces every deduction field
        // together.
        MMKVStore.putString(KEY_DEDUCTION_INPUT, o.toString())
    }

    /** 已录入专项附加扣除的月度合计（不含仅按年扣除的项目）。 */
    fun loadDeductionMonthlyTotal(): Double =
        DeductionCalculator.calculate(loadDeductionInput()).monthlyTotal
}
