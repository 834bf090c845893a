/*
 * Initializes MMKVStore and then ResourceCache once, when the application process starts, so later
 * code can read from both.
 */
package com.lornera.taxcalchelper

import android.app.Application
import com.lornera.taxcalchelper.tool.ResourceCache
import com.lornera.taxcalchelper.util.MMKVStore

/** 应用入口：初始化本地存储与 ToolRegistry 构建选项文案所需的资源缓存。 */
class TaxCalcApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKVStore.init(this)
        ResourceCache.init(this)
    }
}
