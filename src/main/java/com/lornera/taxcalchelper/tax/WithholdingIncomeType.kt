package com.lornera.taxcalchelper.tax

/** 按次预扣的综合所得类型。 */
enum class WithholdingIncomeType { LABOR, MANUSCRIPT, ROYALTY }
