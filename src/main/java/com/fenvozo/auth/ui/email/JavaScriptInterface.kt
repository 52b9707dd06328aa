package com.fenvozo.auth.ui.email

import android.app.Activity
import android.webkit.JavascriptInterface

/** What a login page posts through the `_StoveJSBridge`, handed on on the UI thread. */
fun interface JavaScriptCallback {
    fun onMessage(message: String)
}

class JavaScriptInterface(private val context: Activity, private val callback: JavaScriptCallback) {
    @JavascriptInterface
    fun postMessage(message: String) {
        context.runOnUiThread { callback.onMessage(message) }
    }
}
