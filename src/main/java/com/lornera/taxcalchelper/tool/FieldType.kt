/*
 * Lists the kinds of input a FieldSpec can declare; AMOUNT is the default.
 */
package com.lornera.taxcalchelper.tool

enum class FieldType { AMOUNT, INT, PERCENT, SELECT, TEXT }
