/*
 * Edits the seven special deduction items and keeps their subtotals and the totals current. A
 * single immutable DeductionInput holds the state: every card callback builds a copy with one
 * field changed and passes it to update, which stores it, persists it through CalcPrefs and reruns
 * DeductionCalculator. Cards are inflated from one shared layout, and each gets a freshly
 * generated id for its field container. Starting values come from CalcPrefs rather than from the
 * saved bundle, since every edit is already persisted. Continuing education and rent keep a
 * remembered choice outside the input, so turning a switch off and on restores it.
 */
package com.lornera.taxcalchelper.ui.deduction

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.DeductionInput
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.RentTier
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.ResultRow
import com.lornera.taxcalchelper.tool.RowStyle
import com.lornera.taxcalchelper.tool.SelectOption
import com.lornera.taxcalchelper.ui.calc.BaseCalcActivity
import com.lornera.taxcalchelper.ui.calc.ResultRenderer
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 专项附加扣除：七个项目各一张卡片（名称、标准、开关/输入、本项小计），底部是月度与全年合计。
 * 每次编辑都写回 CalcPrefs.saveDeductionInput，工资条等页面读到的就是这里填的值。
 */
class DeductionActivity : BaseCalcActivity() {

    /** 一张项目卡片：输入框放进 fieldsId 容器，subtotal 显示本项扣除。 */
    private class Item(val fieldsId: Int, val subtotal: TextView)

    /**
     * Replaced by update, never mutated. Lambdas read the current value when they run, so each
     * change builds on the latest state.
     */
    private var input = DeductionInput()
    private lateinit var totalContainer: LinearLayout
    private lateinit var noteView: TextView
    private lateinit var child: Item
    private lateinit var infant: Item
    private lateinit var education: Item
    private lateinit var loan: Item
    private lateinit var rent: Item
    private lateinit var elderly: Item
    private lateinit var medical: Item

    override fun layoutRes(): Int = R.layout.activity_deduction
    override fun titleRes(): Int? = R.string.deduction_title
    override fun subtitleRes(): Int? = R.string.deduction_page_intro

    override fun onContentReady(savedInstanceState: Bundle?) {
        input = CalcPrefs.loadDeductionInput()
        totalContainer = findViewById(R.id.total_container)
        noteView = findViewById(R.id.tv_deduction_note)

        // The empty lambda is never called, because no switch is shown when switchOn is null.
        child = addItem(R.string.deduction_child, R.string.deduction_standard_child, null) {}
        bindFormField(child.fieldsId, "child", R.string.deduction_label_child_count, FieldType.INT,
            initialValue = input.childCount.toDouble(), suffix = "人") { update(input.copy(childCount = it.toInt())) }

        infant = addItem(R.string.deduction_infant, R.string.deduction_standard_infant, null) {}
        bindFormField(infant.fieldsId, "infant", R.string.deduction_label_infant_count, FieldType.INT,
            initialValue = input.infantCount.toDouble(), suffix = "人") { update(input.copy(infantCount = it.toInt())) }

        // 继续教育：开关决定是否享受，下拉选学历(0)或证书(1)
        val eduOn = input.educationAcademic || input.educationCertificate
        // Remembers the dropdown choice even while the switch is off, when the input itself holds
        // false for both flags.
        var eduCertificate = input.educationCertificate
        // Switching on sets exactly one flag from the remembered choice, e.g. on with certificate
        // chosen gives academic=false and certificate=true. Switching off clears both flags.
        education = addItem(R.string.deduction_continuing, R.string.deduction_standard_continuing, eduOn) { on ->
            update(input.copy(educationAcademic = on && !eduCertificate, educationCertificate = on && eduCertificate))
        }
        bindFormField(education.fieldsId, "education", R.string.deduction_label_continuing, FieldType.SELECT,
            initialValue = if (eduCertificate) 1.0 else 0.0, suffix = "",
            selectOptions = options(R.string.deduction_option_edu_academic, R.string.deduction_option_edu_certificate)) {
            eduCertificate = it == 1.0
            // Whether the item is claimed is read back from input. Changing the dropdown while the
            // switch is off therefore only updates eduCertificate and keeps both flags false.
            val on = input.educationAcademic || input.educationCertificate
            update(input.copy(educationAcademic = on && !eduCertificate, educationCertificate = on && eduCertificate))
        }

        loan = addItem(R.string.deduction_loan, R.string.deduction_standard_loan, input.housingLoan) { on ->
            update(input.copy(housingLoan = on))
        }

        // 住房租金：开关 + 城市档次（RentTier 序号）
        val tiers = RentTier.values()
        // The dropdown needs a position even when rent is not claimed, so the first tier is used
        // and remembered for the switch.
        var tier = input.rentTier ?: tiers.first()
        rent = addItem(R.string.deduction_rent, R.string.deduction_standard_rent, input.rentTier != null) { on ->
            update(input.copy(rentTier = if (on) tier else null))
        }
        bindFormField(rent.fieldsId, "rent", R.string.deduction_label_rent, FieldType.SELECT,
            initialValue = tier.ordinal.toDouble(), suffix = "",
            selectOptions = options(R.string.deduction_tier_1, R.string.deduction_tier_2, R.string.deduction_tier_3)) {
            // Option values are their positions (see options), so the value indexes
            // RentTier.values() directly.
            tier = tiers[it.toInt()]
            // While rent is off, the choice is only remembered and nothing is persisted.
            if (input.rentTier != null) update(input.copy(rentTier = tier))
        }

        // 赡养老人：开关 + 独生(0)/分摊(1)，分摊额只在非独生时可填
        elderly = addItem(R.string.deduction_elderly, R.string.deduction_standard_elderly, input.elderly) { on ->
            update(input.copy(elderly = on))
        }
        // Declared before the dropdown so its callback can reach the share field bound just after
        // it. onChange runs only on user edits, and by then the field is assigned.
        lateinit var shareField: FormFieldView
        bindFormField(elderly.fieldsId, "elderly_sole", R.string.deduction_label_elderly, FieldType.SELECT,
            initialValue = if (input.elderlySole) 0.0 else 1.0, suffix = "",
            selectOptions = options(R.string.deduction_option_elderly_sole, R.string.deduction_option_elderly_shared)) {
            // Option 1 is the shared case, and the share amount is editable only then.
            shareField.setInputEnabled(it == 1.0)
            update(input.copy(elderlySole = it == 0.0))
        }
        shareField = bindFormField(elderly.fieldsId, "elderly_share", R.string.deduction_per_month,
            initialValue = input.elderlyShare) { update(input.copy(elderlyShare = it)) }
        // Matches the enabled state to the loaded input, since the dropdown callback does not run
        // at bind time.
        shareField.setInputEnabled(!input.elderlySole)

        medical = addItem(R.string.deduction_medical, R.string.deduction_standard_medical, null) {}
        bindFormField(medical.fieldsId, "medical", R.string.deduction_label_medical,
            initialValue = input.medicalExpense) { update(input.copy(medicalExpense = it)) }

        refresh()
    }

    /** 加一张项目卡片；switchOn 为 null 时不显示开关（人数、金额类项目填 0 即不享受）。 */
    private fun addItem(@StringRes nameRes: Int, @StringRes standardRes: Int, switchOn: Boolean?, onSwitch: (Boolean) -> Unit): Item {
        val container = findViewById<LinearLayout>(R.id.items_container)
        // With attachToRoot false, inflate returns the card itself rather than the container, so
        // its children can be looked up before the card is added.
        val card = layoutInflater.inflate(R.layout.view_deduction_item, container, false)
        card.findViewById<TextView>(R.id.tv_item_name).setText(nameRes)
        card.findViewById<TextView>(R.id.tv_item_standard).setText(standardRes)
        val switch = card.findViewById<SwitchCompat>(R.id.switch_enabled)
        if (switchOn == null) {
            switch.visibility = View.GONE
        } else {
            switch.isChecked = switchOn
            switch.setOnCheckedChangeListener { _, on -> onSwitch(on) }
        }
        // 七张卡片共用一个布局，给输入容器换成唯一 id，bindFormField 才能按 id 找到它
        val fields = card.findViewById<View>(R.id.form_container)
        fields.id = View.generateViewId()
        container.addView(card)
        return Item(fields.id, card.findViewById(R.id.tv_item_subtotal))
    }

    /**
     * Each option's value is its index as a Double; for example, the three rent tiers get 0.0, 1.0
     * and 2.0.
     */
    private fun options(vararg labels: Int) = labels.mapIndexed { i, res -> SelectOption(i.toDouble(), getString(res)) }

    /**
     * The new input is stored first, so both the persisted copy and the refreshed display see it.
     */
    private fun update(newInput: DeductionInput) {
        input = newInput
        CalcPrefs.saveDeductionInput(input)
        refresh()
    }

    private fun refresh() {
        val r = DeductionCalculator.calculate(input)
        monthly(child, r.childMonthly)
        monthly(infant, r.infantMonthly)
        // A certificate is shown as a once-a-year amount; academic education, or no education
        // claim, shows the monthly figure.
        if (input.educationCertificate) annual(education, r.educationAnnualOnly) else monthly(education, r.educationMonthly)
        monthly(loan, r.housingLoanMonthly)
        monthly(rent, r.rentMonthly)
        monthly(elderly, r.elderlyMonthly)
        annual(medical, r.medicalAnnual)
        // The note is shown only when the calculator flags a conflict.
        noteView.visibility = if (r.conflict) View.VISIBLE else View.GONE
        // The third row adds up the two yearly-only amounts: certificate education and medical
        // expense.
        ResultRenderer.render(totalContainer, listOf(
            ResultRow(getString(R.string.deduction_total_monthly), yuan(r.monthlyTotal), RowStyle.HIGHLIGHT),
            ResultRow(getString(R.string.deduction_total_annual), yuan(r.annualTotal)),
            ResultRow(getString(R.string.deduction_total_annual_only), yuan(r.educationAnnualOnly + r.medicalAnnual)),
        ))
    }

    /**
     * Formats an item's subtotal with the monthly string; annual below does the same with the
     * yearly string.
     */
    private fun monthly(item: Item, value: Double) {
        item.subtotal.text = getString(R.string.deduction_subtotal_monthly, Money.format(value))
    }

    private fun annual(item: Item, value: Double) {
        item.subtotal.text = getString(R.string.deduction_subtotal_annual, Money.format(value))
    }

    private fun yuan(value: Double) = "¥" + Money.format(value)
}
