/*
 * Writes one Android log line at the level's priority: the tags, then the properties, and a
 * throwable's stack trace on its own line when one is given.
 */
package com.fenvozo.base.log

import android.util.Log
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag

object Logger {
    fun trace(
        level: LogLevel = LogLevel.DEBUG,
        tag: String,
        tags: List<LogTag> = emptyList(),
        properties: Map<String, Any?> = emptyMap(),
        throwable: Throwable? = null
    ) {
        Log.println(level.priority, tag, "$tags $properties" + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }
}
