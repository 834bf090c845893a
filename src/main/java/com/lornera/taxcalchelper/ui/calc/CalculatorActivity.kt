/*
 * Generic calculator screen driven by a ToolSpec looked up by the id passed in the launching
 * intent. Each spec field becomes a form row. On every change, all current values are collected by
 * key and passed to spec.calculator, whose rows ResultRenderer draws. When no spec matches, the
 * scrolling content is hidden and only the header remains.
 */
package com.lornera.taxcalchelper.ui.calc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tool.ToolRegistry
import com.lornera.taxcalchelper.tool.ToolSpec
import com.lornera.taxcalchelper.ui.widget.FormFieldView

/**
 * 通用工具计算页：表单由 ToolSpec.fields 生成，每次编辑都用 ToolSpec.calculator 重算并渲染结果行。
 * 无字段的工具（税率表）只显示结果行；找不到 toolId 时标题显示 calc_tool_not_found。
 */
class CalculatorActivity : BaseCalcActivity() {

    /**
     * Lazy so the intent is read on first use, which already happens in the base onCreate through
     * titleRes. A missing extra becomes an empty id.
     */
    private val tool by lazy { ToolRegistry.find(intent.getStringExtra(EXTRA_TOOL_ID).orEmpty()) }
    /**
     * Keeps the spec's field order, so the map handed to the calculator follows that order too.
     */
    private val fields = LinkedHashMap<String, FormFieldView>()
    private lateinit var resultContainer: LinearLayout

    override fun layoutRes(): Int = R.layout.activity_calculator
    override fun titleRes(): Int? = tool?.titleRes ?: R.string.calc_tool_not_found
    override fun subtitleRes(): Int? = tool?.summaryRes

    override fun onContentReady(savedInstanceState: Bundle?) {
        val spec = tool
        if (spec == null) {
            findViewById<View>(R.id.scroll_content).visibility = View.GONE
            return
        }
        resultContainer = findViewById(R.id.result_container)
        if (spec.fields.isEmpty()) findViewById<View>(R.id.form_container).visibility = View.GONE
        for (f in spec.fields) {
            // 重建时用保存的值（BaseCalcActivity 按 key 存入），否则用字段默认值
            val saved = savedInstanceState?.takeIf { it.containsKey(f.key) }?.getDouble(f.key)
            fields[f.key] = bindFormField(R.id.form_container, f.key, f.labelRes, f.type, f.hint,
                saved ?: f.defaultValue, f.suffix, f.options) { refresh(spec) }
        }
        refresh(spec)
    }

    private fun refresh(spec: ToolSpec) {
        // The calculator receives every field's current value, not just the one that changed.
        ResultRenderer.render(resultContainer, spec.calculator(this, fields.mapValues { it.value.value() }))
    }

    companion object {
        private const val EXTRA_TOOL_ID = "tool_id"

        fun intent(context: Context, toolId: String): Intent =
            Intent(context, CalculatorActivity::class.java).putExtra(EXTRA_TOOL_ID, toolId)
    }
}
