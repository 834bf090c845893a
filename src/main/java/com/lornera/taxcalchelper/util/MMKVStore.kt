package com.lornera.taxcalchelper.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地键值存储。名字沿用 MMKV，但 MMKV 的 native 库无法在 JVM（Robolectric 测试）上加载，
 * 所以这里用 SharedPreferences 实现同样的读写接口。
 *
 * init must run first (TaxCalcApp.onCreate); every read and write before that throws.
 * Doubles are kept as their raw Long bits, so a value reads back exactly as written.
 */
object MMKVStore {
    private const val PREFS_NAME = "tax_calc_store"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String): String = prefs.getString(key, null) ?: default

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getDouble(key: String, default: Double): Double =
        if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L)) else default

    fun putDouble(key: String, value: Double) {
        prefs.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
    }

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
