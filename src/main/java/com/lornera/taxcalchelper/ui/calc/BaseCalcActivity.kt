/*
 * Template for calculator screens: onCreate inflates the subclass layout, wires the shared page
 * header, then calls onContentReady, where the subclass builds its form with bindFormField. Each
 * bound field is recorded by key so that onSaveInstanceState can write its current value as a
 * Double. Header views are looked up with ?., so a layout that lacks them is simply skipped.
 */
package com.lornera.taxcalchelper.ui.calc

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.SelectOption
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 计算类页面基类：setContentView(layoutRes()) 后填好页头（view_page_header：返回、标题、副标题），
 * 再交给 [onContentReady]。
 *
 * Fields added through [bindFormField] are saved in onSaveInstanceState as Doubles under their key;
 * subclasses read them back from the bundle themselves.
 */
abstract class BaseCalcActivity : AppCompatActivity() {

    /**
     * Insertion-ordered by key. Binding a second field with the same key replaces the first entry,
     * so only the later field's value gets saved.
     */
    private val formFields = LinkedHashMap<String, FormFieldView>()

    abstract fun layoutRes(): Int

    open fun titleRes(): Int? = null

    /** null 时隐藏副标题。 */
    open fun subtitleRes(): Int? = null

    abstract fun onContentReady(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the header lookups below, which search the view tree set here.
        setContentView(layoutRes())
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
        titleRes()?.let { findViewById<TextView>(R.id.tv_page_title)?.setText(it) }
        findViewById<TextView>(R.id.tv_page_subtitle)?.let { tv ->
            val sub = subtitleRes()
            if (sub == null) tv.visibility = View.GONE else tv.setText(sub)
        }
        // Runs last, after the header is filled in, so subclasses start with a complete page
        // header.
        onContentReady(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        for ((key, field) in formFields) outState.putDouble(key, field.value())
    }

    /** 在 containerId 容器末尾加一个表单行，onChange 只在用户编辑/选择时回调。 */
    fun bindFormField(
        containerId: Int,
        key: String,
        labelRes: Int,
        type: FieldType = FieldType.AMOUNT,
        hint: String = "",
        initialValue: Double = 0.0,
        suffix: String = "元",
        selectOptions: List<SelectOption> = emptyList(),
        onChange: (Double) -> Unit = {},
    ): FormFieldView {
        val field = FormFieldView(this)
        // The change listener is attached only after bind has applied initialValue.
        field.bind(FieldSpec(key, labelRes, type, hint, initialValue, selectOptions, suffix), initialValue)
        field.setOnValueChanged(onChange)
        // The container must exist in the current layout; if findViewById returns null here,
        // addView throws.
        findViewById<LinearLayout>(containerId).addView(field, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        formFields[key] = field
        return field
    }
}
