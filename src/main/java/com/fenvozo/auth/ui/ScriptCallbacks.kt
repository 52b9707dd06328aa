package com.fenvozo.auth.ui

import android.webkit.WebView
import com.fenvozo.auth.ui.captcha.CaptchaWebFragment
import com.fenvozo.auth.ui.email.JavaScriptCallback
import com.fenvozo.auth.ui.email.WebViewFragment
import com.fenvozo.auth.ui.termsofservice.TermsOfServiceFragment
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Runs [block] on the page's message, tracing a message that is not of the expected JSON. */
private fun parse(tag: String, message: String, block: () -> Unit) {
    try {
        block()
    } catch (e: JSONException) {
        Logger.trace(LogLevel.ERROR, tag, logTagList(LogTag.WEBVIEW), mapOf("message" to message), e)
    }
}

/** The captcha page posts `{"token": "…"}`; a token ends the screen and reaches the listener. */
internal class CaptchaScriptCallback(private val fragment: CaptchaWebFragment, private val webView: WebView) :
    JavaScriptCallback {
    override fun onMessage(message: String) = parse("CaptchaScriptCallback", message) {
        val token = JSONObject(message).optString("token")
        if (token.isNotEmpty()) {
            fragment.popBackStack()
            fragment.listener?.invoke(Result.successResult, token)
        }
    }
}

/** The web view page posts a JSON object of string values; they end the screen and reach the listener as a map. */
class JsBridgeCallback(private val fragment: WebViewFragment, private val webView: WebView?) : JavaScriptCallback {
    override fun onMessage(message: String) = parse("JsBridgeCallback", message) {
        val json = JSONObject(message)
        val values = json.keys().asSequence().associateWith { json.getString(it) }
        fragment.popBackStack()
        fragment.listener?.invoke(Result.successResult, values)
    }
}

/** The terms page posts the agreed terms as a JSON array of `{service_id, contents_list}`. */
class WebBridgeCallback(private val fragment: TermsOfServiceFragment, private val webView: WebView) :
    JavaScriptCallback {
    override fun onMessage(message: String) = parse("WebBridgeCallback", message) {
        val list = fragment.parseTermsOfServiceDataList(JSONArray(message))
        fragment.popBackStack()
        fragment.listener?.invoke(Result.successResult, list)
    }
}
