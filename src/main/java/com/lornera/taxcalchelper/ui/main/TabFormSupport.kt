/*
 * Adds a labelled numeric form field to a LinearLayout and returns it, so a caller can read its
 * value and listen for changes.
 */
package com.lornera.taxcalchelper.ui.main

import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.lornera.taxcalchelper.tool.FieldSpec
import com.lornera.taxcalchelper.tool.FieldType
import com.lornera.taxcalchelper.tool.SelectOption
import com.lornera.taxcalchelper.ui.widget.FormFieldView

internal fun LinearLayout.addFormField(
    @StringRes labelRes: Int,
    type: FieldType,
    defaultValue: Double,
    suffix: String = "元",
    options: List<SelectOption> = emptyList(),
): FormFieldView {
    val field = FormFieldView(context)
    // Every field gets the same key "f" and an empty fourth argument. The default is passed both
    // inside the spec and as the initial value.
    field.bind(
        FieldSpec(
            "f",
            labelRes,
            type,
            "",
            defaultValue,
            options,
            suffix,
        ),
        defaultValue,
    )
    // The field fills the container width and wraps its height.
    addView(field, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    return field
}
