/*
 * Spells an amount in Chinese capital numerals. It first converts the amount to whole cents.
 * integerPart then splits the yuan into four-digit sections, and sectionText spells each section,
 * inserting a single 零 wherever zeros are skipped. convert appends the 元, 角 and 分 parts, or 整 when
 * there are no fractional digits.
 */
package com.lornera.taxcalchelper.tax

import java.math.BigDecimal
import java.math.RoundingMode

/** 金额转中文大写，例如 123456.78 → 壹拾贰万叁仟肆佰伍拾陆元柒角捌分，100 → 壹佰元整。 */
object ChineseAmountConverter {

    private const val DIGITS = "零壹贰叁肆伍陆柒捌玖"
    private val UNITS = arrayOf("", "拾", "佰", "仟")
    private val SECTIONS = arrayOf("", "万", "亿", "万亿")

    fun convert(amount: Double): String {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 becomes exactly 10
        // cents before rounding half-up to two places.
        val cents = BigDecimal.valueOf(Math.abs(amount)).setScale(2, RoundingMode.HALF_UP)
            .movePointRight(2).toLong()
        val yuan = cents / 100
        // Tenths digit of the yuan, taken from the cents total. For 123.45, cents is 12345, so
        // jiao is 4 and fen is 5.
        val jiao = (cents / 10 % 10).toInt()
        val fen = (cents % 10).toInt()
        val sb = StringBuilder()
        // The sign is written only when something non-zero remains after rounding. Thus −0.001
        // becomes 零元整, with no 负.
        if (amount < 0 && cents > 0) sb.append('负')
        if (yuan > 0) sb.append(integerPart(yuan)).append('元')
        when {
            // With no yuan as well, the result is 零元整.
            jiao == 0 && fen == 0 -> sb.append(if (yuan > 0) "整" else "零元整")
            else -> {
                if (jiao > 0) sb.append(DIGITS[jiao]).append('角')
                else if (yuan > 0) sb.append('零')
                if (fen > 0) sb.append(DIGITS[fen]).append('分')
            }
        }
        return sb.toString()
    }

    /** 整数部分：每 4 位一节（万、亿），节内与节间的 0 合并为一个"零"。 */
    private fun integerPart(value: Long): String {
        // Sections are collected lowest first, so index i picks the matching unit in SECTIONS.
        val sections = mutableListOf<Int>()
        var v = value
        while (v > 0) {
            sections.add((v % 10000).toInt())
            v /= 10000
        }
        val sb = StringBuilder()
        var pendingZero = false
        for (i in sections.indices.reversed()) {
            val section = sections[i]
            if (section == 0) {
                // An all-zero section leaves a pending 零, but only if higher digits were already
                // written.
                pendingZero = sb.isNotEmpty()
                continue
            }
            // A section below 1000 has leading zeros inside it. For 10005, the sections are [5,
            // 1], giving 壹万 followed by 零伍.
            if (sb.isNotEmpty() && (pendingZero || section < 1000)) sb.append('零')
            pendingZero = false
            sb.append(sectionText(section)).append(SECTIONS[i])
        }
        return sb.toString()
    }

    private fun sectionText(section: Int): String {
        val sb = StringBuilder()
        var zero = false
        for (pos in 3 downTo 0) {
            val d = section / pow10(pos) % 10
            if (d == 0) {
                // Zeros only arm the flag. A 零 appears only before a later non-zero digit, so 1000
                // stays 壹仟 with no trailing 零.
                zero = sb.isNotEmpty()
            } else {
                if (zero) sb.append('零')
                zero = false
                sb.append(DIGITS[d]).append(UNITS[pos])
            }
        }
        return sb.toString()
    }

    private fun pow10(n: Int): Int = intArrayOf(1, 10, 100, 1000)[n]
}
