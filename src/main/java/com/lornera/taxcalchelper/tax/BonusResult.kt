package com.lornera.taxcalchelper.tax

/**
 * 年终奖两种计税方式的比较。
 *
 * @property standaloneTax 单独计税：奖金 × 税率 − 速算扣除数（按 奖金/12 查月度表）
 * @property standaloneNet 奖金 − standaloneTax
 * @property standaloneBracket 单独计税所用月度税率档
 * @property mergedTax 并入综合所得后因奖金多缴的税（并入后年税额 − 不含奖金的年税额）
 * @property mergedNet 奖金 − mergedTax
 * @property mergedMinusStandalone mergedNet − standaloneNet（正数表示并入更划算）
 * @property recommended 税后较多的方式，相同时取单独计税
 */
data class BonusResult(
    val standaloneTax: Double,
    val standaloneNet: Double,
    val standaloneBracket: TaxBracket,
    val mergedTax: Double,
    val mergedNet: Double,
    val mergedMinusStandalone: Double,
    val recommended: MergeChoice,
)
