package com.fenvozo.log

import android.content.Context

/** The log server can't be had here: each event goes to the Android log under the tag "Log". */
object Log {
    fun add(context: Context, event: LogEvent) {
        android.util.Log.i("Log", "${event.name} ${event.params}")
    }
}
