/*
 * A labelled choice for FieldSpec.options that carries a numeric value.
 */
package com.lornera.taxcalchelper.tool

data class SelectOption(val value: Double, val label: CharSequence)
