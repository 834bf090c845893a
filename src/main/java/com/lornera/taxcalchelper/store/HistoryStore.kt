/*
 * Keeps a short, newest-first list of calculation history as one JSON array string under a single
 * MMKVStore key. Each change reads the whole list through load, edits it in memory, and writes the
 * whole array back through persist, so the field names in load and persist must match. Each toolId
 * appears at most once in the list.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.util.MMKVStore
import org.json.JSONArray
import org.json.JSONObject

object HistoryStore {
    private const val KEY_HISTORY = "calc_history"
    private const val KEY_TOOL_ID = "toolId"
    private const val KEY_TITLE = "title"
    private const val KEY_SUMMARY = "summary"
    private const val KEY_TIMESTAMP = "timestamp"
    private const val KEY_PARAMS = "params"

    /**
     * add keeps at most this many records; with 10 stored, adding a record for a new tool drops
     * whichever record has the oldest timestamp, which can be the new one.
     */
    const val MAX_RECORDS = 10

    fun load(): List<HistoryRecord> {
        val raw = MMKVStore.getString(KEY_HISTORY, "")
        // A missing or blank value gives an empty list and leaves storage untouched.
        if (raw.isBlank()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { index ->
                val obj = array.optJSONObject(index) ?: return@mapNotNull null
                HistoryRecord(
                    toolId = obj.optString(KEY_TOOL_ID),
                    title = obj.optString(KEY_TITLE),
                    summary = obj.optString(KEY_SUMMARY),
                    timestamp = obj.optLong(KEY_TIMESTAMP),
                    params = parseParams(obj.optJSONObject(KEY_PARAMS))
                )
            }
        } catch (_: Exception) {
            // Any parse failure deletes the stored history, so later loads start empty instead of
            // failing again.
            MMKVStore.remove(KEY_HISTORY)
            emptyList()
        }
    }

    fun add(record: HistoryRecord): List<HistoryRecord> {
        // The new record goes first and any stored record with the same toolId is dropped; e.g.
        // stored A@100, B@50 plus new B@200 gives B@200, A@100.
        val list = (listOf(record) + load().filterNot { it.toolId == record.toolId })
            .sortedByDescending { it.timestamp }
            .take(MAX_RECORDS)
        persist(list)
        return list
    }

    fun remove(toolId: String) {
        persist(load().filterNot { it.toolId == toolId })
    }

    fun clear() {
        MMKVStore.remove(KEY_HISTORY)
    }

    private fun persist(records: List<HistoryRecord>) {
        val array = JSONArray()
        records.forEach { record ->
            val params = JSONObject()
            // The map is written as a nested object, which parseParams turns back into doubles.
            record.params.forEach { (key, value) -> params.put(key, value) }
            array.put(
                JSONObject().apply {
                    put(KEY_TOOL_ID, record.toolId)
                    put(KEY_TITLE, record.title)
                    put(KEY_SUMMARY, record.summary)
                    put(KEY_TIMESTAMP, record.timestamp)
                    put(KEY_PARAMS, params)
                }
            )
        }
        MMKVStore.putString(KEY_HISTORY, array.toString())
    }

    private fun parseParams(obj: JSONObject?): Map<String, Double> {
        if (obj == null) return emptyMap()
        return buildMap {
            obj.keys().forEach { key ->
                put(key, obj.optDouble(key, 0.0))
            }
        }
    }
}
