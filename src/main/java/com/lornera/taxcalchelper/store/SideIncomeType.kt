package com.lornera.taxcalchelper.store

/**
 * 副业台账中记录的收益类别。
 *
 * - [LABOR] 劳务报酬。
 * - [MANUSCRIPT] 稿酬。
 * - [ROYALTY] 特许权使用费。
 * - [INCIDENTAL] 偶然所得。
 * - [DIVIDEND] 股息所得。
 * - [BUSINESS] 经营所得。
 * - [OTHER] 其他所得。
 */
enum class SideIncomeType(val key: String) {
    /**
     * These keys are written to storage. Renaming one makes older records load as OTHER.
     */
    LABOR("LABOR"),
    MANUSCRIPT("MANUSCRIPT"),
    ROYALTY("ROYALTY"),
    INCIDENTAL("INCIDENTAL"),
    DIVIDEND("DIVIDEND"),
    BUSINESS("BUSINESS"),
    OTHER("OTHER");

    companion object {
        /**
         * Any unmatched key, including an empty one, falls back to OTHER.
         */
        fun fromKey(key: String): SideIncomeType = values().firstOrNull { it.key == key } ?: OTHER
    }
}
