package com.fenvozo.push

import android.content.Context
import android.content.Intent
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONObject

object Push {
    /** An intent opened from one of the app's push notifications carries its push_id; its open is reported. */
    fun handleIntent(context: Context, intent: Intent?) {
        val pushId = intent?.getStringExtra("push_id") ?: return
        val params = JSONObject()
        params.putIgnoreException("push_id", pushId)
        Log.add(context, LogEvent("push.open", params))
    }
}
