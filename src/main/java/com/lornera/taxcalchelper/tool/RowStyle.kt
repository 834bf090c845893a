/*
 * Display styles a ResultRow can take; RateTableRows uses HIGHLIGHT and CAPTION.
 */
package com.lornera.taxcalchelper.tool

enum class RowStyle { NORMAL, HIGHLIGHT, POSITIVE, NEGATIVE, CAPTION }
