/*
 * Maps each level to the matching android.util.Log priority for Logger.
 */
package com.fenvozo.base.log.model

import android.util.Log

enum class LogLevel(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    ERROR(Log.ERROR)
}
