package com.lornera.taxcalchelper.store

/**
 * 一条计算历史：工具 id、标题、摘要、保存时间（毫秒）与当时的输入参数。
 */
data class HistoryRecord(
    val toolId: String,
    val title: String,
    val summary: String,
    val timestamp: Long,
    val params: Map<String, Double>
)
