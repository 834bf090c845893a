/*
 * One label and value pair, drawn with a RowStyle that defaults to NORMAL.
 */
package com.lornera.taxcalchelper.tool

data class ResultRow(
    val label: CharSequence,
    val value: CharSequence,
    val style: RowStyle = RowStyle.NORMAL
)
