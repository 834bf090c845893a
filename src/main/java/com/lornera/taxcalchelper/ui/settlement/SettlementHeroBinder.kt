/*
 * Turns a SettlementResult into a coloured verdict and a one-line hint. The sign of refundOrPay
 * alone picks refund when positive, pay when negative, or neither when zero. The hint shows tax
 * payable beside prepaid tax, which is rebuilt from payable plus refundOrPay.
 */
package com.lornera.taxcalchelper.ui.settlement

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.SettlementResult

/**
 * 汇算结论大字区：结论（退税 / 补税 / 无需补退）+ 一行提示（应纳税额与已预缴）。
 * 年度账本、汇算 Tab 与申报助手共用。
 */
object SettlementHeroBinder {
    fun bind(context: Context, verdictView: TextView, hintView: TextView, result: SettlementResult) {
        // Example: payable 720 and refundOrPay 280 give a refund verdict of ¥280 and a hint
        // showing prepaid ¥1,000.
        val (text, color) = when {
            result.refundOrPay > 0 ->
                context.getString(R.string.settlement_verdict_refund, fmt(result.refund)) to R.color.result_positive
            result.refundOrPay < 0 ->
                context.getString(R.string.settlement_verdict_pay, fmt(result.additionalTax)) to R.color.error
            else -> context.getString(R.string.settlement_verdict_none) to R.color.text_primary
        }
        verdictView.text = text
        verdictView.setTextColor(ContextCompat.getColor(context, color))
        // 已预缴 = 应纳税额 + refundOrPay
        hintView.text = context.getString(R.string.settlement_row_tax_payable) + " " + fmt(result.taxPayable) +
            " · " + context.getString(R.string.settlement_row_prepaid) + " " +
            fmt(result.taxPayable + result.refundOrPay)
    }

    private fun fmt(v: Double) = "¥" + Money.format(v)
}
