/*
 * Keeps the application context from init; get resolves strings through it and returns empty text
 * before init.
 */
package com.lornera.taxcalchelper.tool

import android.content.Context

object ResourceCache {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun get(res: Int): String = appContext?.getString(res) ?: ""
}
