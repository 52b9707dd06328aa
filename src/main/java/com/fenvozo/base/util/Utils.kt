package com.fenvozo.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent

object Utils {
    /** Starts the intent only where an activity resolves it; answers whether it was started. */
    fun startActivityIfPossible(context: Context, intent: Intent): Boolean {
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }
}
