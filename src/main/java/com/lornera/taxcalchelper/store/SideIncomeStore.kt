/*
 * Stores the side-income ledger as one JSON array string under a single MMKVStore key. add and
 * remove each call load, change the list in memory, then persist and return the saved list. Unlike
 * the history list, the ledger has no size limit, and a new record replaces any stored record with
 * the same id. estimateTax does no storage: it sends each SideIncomeType to a calculator in the
 * tax package and returns only the tax figure.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.tax.BusinessIncomeCalculator
import com.lornera.taxcalchelper.tax.FlatRateIncomeCalculator
import com.lornera.taxcalchelper.tax.Money
import com.lornera.taxcalchelper.tax.WithholdingIncomeCalculator
import com.lornera.taxcalchelper.tax.WithholdingIncomeType
import com.lornera.taxcalchelper.util.MMKVStore
import org.json.JSONArray
import org.json.JSONObject

/**
 * 负责副业台账数据的本地持久化操作。
 */
object SideIncomeStore {
    private const val KEY_LEDGER = "side_income_ledger"
    private const val KEY_ID = "id"
    private const val KEY_TYPE = "type"
    private const val KEY_AMOUNT = "amount"
    private const val KEY_NOTE = "note"
    private const val KEY_TIMESTAMP = "timestamp"

    /**
     * 读取所有台账记录。
     */
    fun load(): List<SideIncomeRecord> {
        val raw = MMKVStore.getString(KEY_LEDGER, "")
        if (raw.isBlank()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { index ->
                val obj = array.optJSONObject(index) ?: return@mapNotNull null
                SideIncomeRecord(
                    id = obj.optString(KEY_ID),
                    type = SideIncomeType.fromKey(obj.optString(KEY_TYPE)),
                    amount = obj.optDouble(KEY_AMOUNT, 0.0),
                    note = obj.optString(KEY_NOTE),
                    timestamp = obj.optLong(KEY_TIMESTAMP)
                )
            }
        } catch (_: Exception) {
            // A corrupt ledger is deleted and treated as empty, so later loads do not hit the same
            // error.
            MMKVStore.remove(KEY_LEDGER)
            emptyList()
        }
    }

    /**
     * 追加一条记录，替换同 id 的旧记录，并按时间倒序保存。
     */
    fun add(record: SideIncomeRecord): List<SideIncomeRecord> {
        // With no cap, the ledger grows by one for each distinct id; records are saved newest
        // first by timestamp.
        val list = (listOf(record) + load().filterNot { it.id == record.id }).sortedByDescending { it.timestamp }
        persist(list)
        return list
    }

    /**
     * 删除一条记录。
     */
    fun remove(id: String): List<SideIncomeRecord> {
        // If no record has this id, the same list is written back unchanged.
        val list = load().filterNot { it.id == id }
        persist(list)
        return list
    }

    /**
     * 清空所有台账记录。
     */
    fun clear() {
        // After this, load sees a blank value and returns an empty list.
        MMKVStore.remove(KEY_LEDGER)
    }

    private fun persist(records: List<SideIncomeRecord>) {
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject().apply {
                    put(KEY_ID, record.id)
                    /**
                     * The enum's key is stored, and load reads it back with fromKey.
                     */
                    put(KEY_TYPE, record.type.key)
                    put(KEY_AMOUNT, record.amount)
                    put(KEY_NOTE, record.note)
                    put(KEY_TIMESTAMP, record.timestamp)
                }
            )
        }
        MMKVStore.putString(KEY_LEDGER, array.toString())
    }

    /**
     * 返回单条收益类型的税额估算。
     */
    fun estimateTax(type: SideIncomeType, amount: Double): Double {
        // The when covers every enum value, so adding a SideIncomeType requires a new branch here.
        return when (type) {
            SideIncomeType.LABOR -> WithholdingIncomeCalculator.calculate(WithholdingIncomeType.LABOR, amount).tax
            SideIncomeType.MANUSCRIPT -> WithholdingIncomeCalculator.calculate(WithholdingIncomeType.MANUSCRIPT, amount).tax
            SideIncomeType.ROYALTY -> WithholdingIncomeCalculator.calculate(WithholdingIncomeType.ROYALTY, amount).tax
            SideIncomeType.INCIDENTAL -> FlatRateIncomeCalculator.incidentalIncome(amount).tax
            SideIncomeType.DIVIDEND -> FlatRateIncomeCalculator.dividendIncome(amount).tax
            // The second argument is fixed at 0.0.
            SideIncomeType.BUSINESS -> BusinessIncomeCalculator.calculate(amount, 0.0).tax
            // Negative amounts are clamped to zero, then 20% is taken and passed through
            // Money.round; e.g. 1000 gives 200 and -50 gives 0.
            SideIncomeType.OTHER -> Money.round(amount.coerceAtLeast(0.0) * 0.2)
        }
    }
}
