package com.lornera.taxcalchelper.tax

/** 年终奖计税方式：单独计税 / 并入综合所得。 */
enum class MergeChoice { STANDALONE, MERGED }
