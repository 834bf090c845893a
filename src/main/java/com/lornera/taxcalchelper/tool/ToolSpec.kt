package com.lornera.taxcalchelper.tool

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** 一个工具的完整描述：元信息 + 参数表单 + 计算器。 */
data class ToolSpec(
    val id: String,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    @StringRes val summaryRes: Int,
    val category: ToolCategory,
    /** 所属大类分组 */
    val group: ToolGroup,
    val fields: List<FieldSpec>,
    /** 计算逻辑：(上下文, 参数值映射) -> 结果行列表。 */
    val calculator: (Context, Map<String, Double>) -> List<ResultRow>,
)
