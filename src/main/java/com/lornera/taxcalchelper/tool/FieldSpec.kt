/*
 * Holds the settings for one input field; any property left unset falls back to an enabled amount
 * field that defaults to zero.
 */
package com.lornera.taxcalchelper.tool

data class FieldSpec(
    val key: String,
    val labelRes: Int,
    val type: FieldType = FieldType.AMOUNT,
    val hint: String = "",
    val defaultValue: Double = 0.0,
    val options: List<SelectOption> = emptyList(),
    val suffix: String = "元",
    val enabled: Boolean = true
)
