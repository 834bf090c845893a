/*
 * Provides one form row that either edits a number or text, or picks one of a fixed set of
 * options. bind configures the row from a FieldSpec and writes the initial value without notifying
 * anyone. value() reads the current number back, and user typing or a dialog pick reports it
 * through the listener. The silent flag and setValueSilent keep code-driven writes from reaching
 * that listener. SELECT rows hide the EditText and make the whole row the tap target that opens
 * SelectDialog.
 */
package com.lornera.taxcalchelper.ui.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.SelectOption
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 表单一行：标题在上，下面是输入框（或下拉选项文字）+ 单位。
 *
 * SELECT 字段显示当前选项的 label，点击弹出 [SelectDialog]；其余类型是数字/文本输入框。
 * The listener set by [setOnValueChanged] fires only on user edits and picks, never from
 * [bind] or [setValueSilent], so it may be set before or after bind.
 */
class FormFieldView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    private val box = LinearLayout(context)
    private val input = EditText(context)
    private val selectText = TextView(context)
    private val suffixView = TextView(context)

    /**
     * Null until bind runs; before then value() falls through to parsing the input text.
     */
    private var spec: FieldSpec? = null
    private var options: List<SelectOption> = emptyList()
    /**
     * Index into options; it is only read for SELECT fields.
     */
    private var selectedIndex = 0
    private var listener: ((Double) -> Unit)? = null
    /** setText 期间置位，避免 TextWatcher 把程序写入当成用户编辑。 */
    private var silent = false

    init {
        orientation = VERTICAL
        // Half the element gap serves as both the row's vertical padding and the box's top margin.
        val gap = resources.getDimensionPixelSize(R.dimen.element_gap) / 2
        setPadding(0, gap, 0, gap)

        labelView.setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
        addView(labelView)

        box.orientation = HORIZONTAL
        box.gravity = Gravity.CENTER_VERTICAL
        box.setBackgroundResource(R.drawable.bg_input_field)
        box.minimumHeight = resources.getDimensionPixelSize(R.dimen.input_height)
        val padH = resources.getDimensionPixelSize(R.dimen.input_padding_h)
        box.setPadding(padH, 0, padH, 0)
        addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = gap })

        input.id = R.id.field_input
        // 同一页面有多个同 id 的输入框：关闭系统自带的状态保存，值由页面按 key 自己保存
        input.isSaveEnabled = false
        input.background = null
        input.setSingleLine()
        input.setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
        input.setHintTextColor(context.getColor(R.color.input_hint))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every text change, so the listener receives each keystroke's value.
                // Partial input such as "." parses to 0.
                if (!silent) listener?.invoke(value())
            }
        })
        // Zero width with weight 1 lets the input and selectText take all space left of the
        // suffix. bind makes only one of them visible.
        box.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        selectText.setTextAppearance(R.style.TextAppearance_TaxCalc_Body)
        box.addView(selectText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        suffixView.setTextAppearance(R.style.TextAppearance_TaxCalc_Secondary)
        box.addView(suffixView)
    }

    /** 按 spec 显示标题、输入方式与单位，并静默填入 initialValue（SELECT 选中 value 相同的选项）。 */
    fun bind(spec: FieldSpec, initialValue: Double) {
        this.spec = spec
        options = spec.options
        labelView.setText(spec.labelRes)
        val select = spec.type == FieldType.SELECT
        input.visibility = if (select) View.GONE else View.VISIBLE
        selectText.visibility = if (select) View.VISIBLE else View.GONE
        // SELECT 用 ▾ 提示可点选，不显示单位
        suffixView.text = if (select) "▾" else spec.suffix
        // An empty suffix is hidden so it takes no space in the box.
        suffixView.visibility = if (suffixView.text.isEmpty()) View.GONE else View.VISIBLE
        // SELECT lands in the else branch, but its input is hidden, so its input type has no
        // effect.
        input.inputType = when (spec.type) {
            FieldType.INT -> InputType.TYPE_CLASS_NUMBER
            FieldType.TEXT -> InputType.TYPE_CLASS_TEXT
            else -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        input.hint = spec.hint
        if (select) setOnClickListener { openSelect() } else setOnClickListener(null)
        // setOnClickListener marks a view clickable even when given null, so clickability is reset
        // here to match the field type.
        isClickable = select
        // Must follow the spec and options assignments: setValueSilent branches on spec.type and
        // searches options.
        setValueSilent(initialValue)
        setInputEnabled(spec.enabled)
    }

    /** SELECT 返回选中项的 value；其余解析输入文字，空或非数字为 0。 */
    fun value(): Double =
        if (spec?.type == FieldType.SELECT) options.getOrNull(selectedIndex)?.value ?: 0.0
        else input.text.toString().toDoubleOrNull() ?: 0.0

    fun setOnValueChanged(listener: (Double) -> Unit) {
        this.listener = listener
    }

    /** 写入值但不回调监听；SELECT 找不到相同 value 的选项时选第一项。 */
    fun setValueSilent(value: Double) {
        if (spec?.type == FieldType.SELECT) {
            // Matches by exact Double equality. No match (-1) is coerced to the first option. With
            // no options, the index is 0 and the label becomes "".
            selectedIndex = options.indexOfFirst { it.value == value }.coerceAtLeast(0)
            selectText.text = options.getOrNull(selectedIndex)?.label ?: ""
            return
        }
        // setText fires afterTextChanged synchronously, so the flag must be set around it to keep
        // the listener quiet.
        silent = true
        input.setText(plain(value))
        silent = false
    }

    fun setInputEnabled(enabled: Boolean) {
        // Disabling the row itself stops taps from opening the select dialog, and the alpha dims
        // the box as the visible cue.
        isEnabled = enabled
        input.isEnabled = enabled
        box.alpha = if (enabled) 1f else 0.5f
    }

    fun setHint(hint: CharSequence) {
        input.hint = hint
    }

    private fun openSelect() {
        // Unlike setValueSilent, a pick from the dialog updates the index and label and then
        // notifies the listener.
        SelectDialog.show(context, labelView.text, options.map { it.label }, selectedIndex) { index ->
            selectedIndex = index
            selectText.text = options[index].label
            listener?.invoke(value())
        }
    }

    /** 10000.0 显示为 "10000"，2.60 显示为 "2.6"；保留 6 位小数，去掉浮点误差（7.000000000000001 → "7"）。 */
    private fun plain(value: Double): String =
        BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
