/*
 * Hosts a web captcha page in a full-screen fragment and reports the outcome through a callback.
 * show() adds the fragment over the activity content with a site key and listener. onViewCreated
 * then sets up the WebView, registers a JavaScript bridge built around a CaptchaScriptCallback,
 * and loads a captcha URL built from a checksummed caller identifier. Links with non-network
 * schemes go to external activities instead of the page. The close button and back press both pop
 * the back stack and report a canceled result, and the WebView pauses, resumes and is destroyed
 * along with the fragment.
 */
package com.fenvozo.auth.ui.captcha

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.fenvozo.auth.ui.BackPressedCallback
import com.fenvozo.auth.ui.CaptchaScriptCallback
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.Utils
import com.fenvozo.auth.ui.databinding.StoveAuthUiCaptchaWebBinding
import com.fenvozo.auth.ui.email.JavaScriptInterface
import com.fenvozo.auth.ui.stoveBackPressed
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONObject
import java.net.URISyntaxException

internal class CaptchaWebFragment : Fragment(), FragmentBackListener {

    companion object {
        /** Shows the captcha for [siteKey] over [activity], on the back stack. */
        fun show(activity: FragmentActivity, siteKey: String, listener: (Result, String?) -> Unit) {
            // siteKey and listener are plain properties, set before the transaction so that
            // onViewCreated and the close paths can read them.
            val fragment = CaptchaWebFragment().also {
                it.siteKey = siteKey
                it.listener = listener
            }
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Assigned in onAttach; because it is lateinit, reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachedContext: Context
    var siteKey: String? = null
    var listener: ((Result, String?) -> Unit)? = null
    private val webView: WebView?
        get() = binding?.webView
    /**
     * Applied to the progress overlay each time the view is created; it starts as GONE.
     */
    private var progressVisibility: Int = View.GONE
    private var binding: StoveAuthUiCaptchaWebBinding? = null
    private val logTag = "CaptchaWebFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Utils.contextOrientationUpdate(attachedContext, newConfig.orientation)
        binding?.orientation = newConfig.orientation
        // Detaching and reattaching tears down and rebuilds the view. onDestroyView therefore
        // destroys the current WebView, and onViewCreated loads the captcha URL again in the
        // layout for the new orientation.
        requireActivity().supportFragmentManager.beginTransaction()
            .detach(this)
            .attach(this)
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StoveAuthUiCaptchaWebBinding.inflate(inflater, container, false)
        binding?.apply {
            orientation = context?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        }
        // The binding was assigned two lines above, so the non-null assertion holds here.
        return binding?.root!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // pauseTimers applies to every WebView in the process, so timers are resumed before
        // destroy so that no other WebView is left paused. Loading a blank page first stops the
        // captcha page's scripts.
        webView?.apply {
            onResume()
            resumeTimers()
            loadUrl("about:blank")
            destroy()
        }
        binding = null
    }

    override fun onPause() {
        super.onPause()
        webView?.apply {
            onPause()
            pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.apply {
            onResume()
            resumeTimers()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView writes its history into the fragment's bundle, and onViewStateRestored hands
        // that bundle back to restoreState.
        webView?.saveState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.trace(LogLevel.INFO, logTag, logTagList(LogTag.VIEW))

        val imm = attachedContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides any keyboard left open by the previous screen before the captcha appears.
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        binding?.progress?.root?.visibility = progressVisibility
        binding?.webViewContainer?.removeAllViews()
        binding?.webViewContainer?.visibility = View.GONE
        val settings = webView?.settings
        settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
        webView?.apply {
            // Page scripts can reach this object under the bridge name below, and its callback
            // holds both this fragment and the WebView.
            addJavascriptInterface(
                JavaScriptInterface(
                    requireActivity(),
                    callback = CaptchaScriptCallback(this@CaptchaWebFragment, this)
                ),
                "_StoveJSBridge"
            )
        }
        webView?.webChromeClient = getWebChromeClient()
        webView?.webViewClient = getWebViewClient()
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            WebSettingsCompat.setForceDarkStrategy(settings!!, WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY)
        }
        binding?.closeButton?.setOnClickListener(this::onCloseClick)
        val sp = attachedContext.getSharedPreferences("com.fenvozo.base.network", Context.MODE_PRIVATE)
        // A missing stored id becomes an empty string.
        var callerDetailUUID = sp.get(attachedContext, "callerDetailUUID", null) ?: ""

        val crc32 = java.util.zip.CRC32()
        crc32.reset()
        crc32.update(callerDetailUUID.toByteArray())
        // The %08x format always yields eight lowercase hex digits, so the loop below runs four
        // times, at i = 0, 2, 4 and 6.
        val crcHex = java.lang.String.format("%08x", crc32.value)

        // Each dash of the UUID is replaced in turn by the next two hex digits of its CRC32
        for (i in crcHex.indices step 2) {
            // For example, with checksum "0a1b2c3d", "aaaa-bbbb-cccc-dddd-eeee" becomes
            // "aaaa0abbbb1bcccc2cdddd3deeee". An empty id has no dashes and stays empty.
            val hex = crcHex.substring(i, i + 2)
            callerDetailUUID = callerDetailUUID.replaceFirst("-", hex)
        }

        // siteKey is inserted as it is, so a null key appears as the text "null".
        val args = "?callerDetail=${callerDetailUUID}&callerId=YOUR_CALLER_ID&siteKey=${siteKey}"
        // The base address comes from the constants store and falls back to the default given
        // here.
        val url = Constants.get("web_captcha_url", "https://accounts.platform.example/auth/captcha") + args
        Logger.trace(
            tag = "$logTag.onViewCreated",
            tags = logTagList(LogTag.WEBVIEW),
            properties = mapOf("url" to url)
        )
        webView?.loadUrl(url)

        stoveBackPressed(BackPressedCallback(this@CaptchaWebFragment))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            webView?.restoreState(savedInstanceState)
        }
    }

    /**
     * The stack is popped only while the manager has not saved state, because popBackStack would
     * throw IllegalStateException after that. The listener gets a canceled result with no token
     * either way.
     */
    override fun onBackPressed() {
        trackEvent("click.captcha.close")
        with(requireActivity().supportFragmentManager) {
            if (!isStateSaved) {
                popBackStack()
            }
        }
        listener?.invoke(Result.canceledResult, null)
    }

    /**
     * Same steps as onBackPressed, triggered by the close button.
     */
    private fun onCloseClick(view: View) {
        trackEvent("click.captcha.close")
        with(requireActivity().supportFragmentManager) {
            if (!isStateSaved) {
                popBackStack()
            }
        }
        listener?.invoke(Result.canceledResult, null)
    }

    private fun getWebChromeClient(): WebChromeClient = object : WebChromeClient() {
        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
            // When page script closes its window, the fragment removes itself without calling the
            // listener.
            popBackStack()
        }
    }

    private fun getWebViewClient(): WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request leaves the loading decision to the WebView.
            val uri = request?.url ?: return false
            return handleShouldOverrideUrlLoading(uri)
        }
    }

    /**
     * Returns true when the URL is handled here, which stops the WebView from loading it, and
     * false to let the WebView load it. The custom schemes are checked first, then any other
     * non-network URL.
     */
    private fun handleShouldOverrideUrlLoading(uri: Uri): Boolean {
        Logger.trace(
            tag = "$logTag.handleShouldOverrideUrlLoading",
            tags = logTagList(LogTag.WEBVIEW),
            properties = mapOf("url" to uri.toString())
        )
        when (uri.scheme) {
            "stovewebs" -> {
                // When enable_action_view is false, the link is still swallowed: true is returned
                // and nothing is launched.
                if (Constants.get("enable_action_view", true)) {
                    val intent = Intent(Intent.ACTION_VIEW, uri.buildUpon().scheme("https").build())
                    com.fenvozo.base.util.Utils.startActivityIfPossible(attachedContext, intent)
                }
                return true
            }
            "intent" -> {
                try {
                    if (Constants.get("enable_action_view", true)) {
                        // Parses the full intent URI, including extras and any target package
                        // given in it.
                        val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                        // Intents coming from web content may only target browsable, implicit activities
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        com.fenvozo.base.util.Utils.startActivityIfPossible(attachedContext, intent)
                    }
                } catch (e: URISyntaxException) {
                    Logger.trace(
                        LogLevel.ERROR,
                        "$logTag.handleShouldOverrideUrlLoading",
                        logTagList(LogTag.WEBVIEW),
                        throwable = e
                    )
                }
                // A malformed intent URI is only logged. It still counts as handled, so the page
                // never tries to load it.
                return true
            }
        }
        // isNetworkUrl accepts only http and https, so schemes such as mailto or tel go to the
        // system when it is allowed.
        if (!URLUtil.isNetworkUrl(uri.toString())) {
            if (Constants.get("enable_action_view", true)) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                com.fenvozo.base.util.Utils.startActivityIfPossible(attachedContext, intent)
            }
            return true
        }
        // Ordinary http and https navigation stays inside the WebView.
        return false
    }

    internal fun popBackStack() {
        val fragmentManager = requireActivity().supportFragmentManager
        // Uses the same saved-state guard as the close paths, so a call after onSaveInstanceState
        // does nothing.
        if (!fragmentManager.isStateSaved) {
            fragmentManager.popBackStack()
        }
    }

    internal fun trackEvent(event: String, params: JSONObject? = null) {
        // Caller params are copied first and the captcha_context entries second, so on a shared
        // key the context value wins. Both the event name and merged params are queued through
        // Log.add with sendImmediately set to false.
        val merged = JSONObject()
        params?.keys()?.forEach {
            merged.put(it, params.get(it))
        }
        // captcha_context is looked up again for each key. If it is absent, only the caller params
        // remain.
        Constants.constants.optJSONObject("captcha_context")?.keys()?.forEach {
            merged.put(it, Constants.constants.optJSONObject("captcha_context")?.get(it))
        }
        Log.add(attachedContext, LogEvent(name = event, params = merged, sendImmediately = false))
    }
}
