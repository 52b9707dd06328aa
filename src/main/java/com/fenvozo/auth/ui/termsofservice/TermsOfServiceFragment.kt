/*
 * Shows a terms-of-service page in a WebView and reports how the user left it through `listener`,
 * which receives a Result and a list of TermsOfServiceData. onCreateView picks the normal or small
 * layout, and onViewCreated configures the WebView with JavaScript, DOM storage, multiple windows,
 * a `_StoveJSBridge` interface and the terms-of-service chrome and view clients, then loads `url`.
 * The internal helpers are open to those clients, which are handed this fragment. Back press and
 * the close button each log an analytics event, pop the back stack when state isn't saved, and
 * invoke the listener with an empty list. `url`, `providerCode` and `listener` are read during the
 * view lifecycle and on exit, so they should be set before the fragment is shown.
 */
package com.fenvozo.auth.ui.termsofservice

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.auth.ui.BackPressedCallback
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.databinding.StoveAuthUiTermsOfServiceBinding
import com.fenvozo.auth.ui.databinding.StoveAuthUiTermsOfServiceSmallBinding
import com.fenvozo.auth.ui.email.EmailUI
import com.fenvozo.auth.ui.email.JavaScriptInterface
import com.fenvozo.auth.ui.WebBridgeCallback
import com.fenvozo.auth.ui.stoveBackPressed
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import java.net.URISyntaxException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TermsOfServiceFragment : Fragment(),
    FragmentBackListener {
    /**
     * After onCreateView at most one of binding and smallBinding is non-null, and onDestroyView
     * clears both; code that touches views goes through null-safe calls on both.
     */
    private var binding: StoveAuthUiTermsOfServiceBinding? = null
    private var smallBinding: StoveAuthUiTermsOfServiceSmallBinding? = null
    /**
     * Assigned in onAttach, so reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachedContext: Context
    private val logTag: String = "TermsOfServiceFragment"

    /**
     * Resolves to the WebView of whichever layout was inflated, and is null before onCreateView
     * and after onDestroyView.
     */
    private val webView: WebView?
        get() = smallBinding?.webView ?: binding?.webView

    var listener: ((Result, List<TermsOfServiceData>) -> Unit)? = null
    var url: String? = ""
    /**
     * Remembers the last requested progress state so a recreated view, such as after the
     * detach/attach in onConfigurationChanged, shows the same indicator.
     */
    private var progressVisibility = View.GONE

    var providerCode: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    /**
     * The analytics reason comes from the URL, so a URL containing "type=join" logs "signup" and
     * any other logs "signin"; nothing is tracked when url is null.
     */
    override fun onBackPressed() {
        url?.apply {
            val json = JSONObject()
            json.putIgnoreException(
                "userinfo_reason",
                if (this.contains("type=join")) "signup" else "signin"
            )
            json.putIgnoreException(
                "url",
                this
            )
            this@TermsOfServiceFragment.trackEvent("click.terms.cancel", json)
        }
        Logger.trace(LogLevel.DEBUG, logTag, logTagList(LogTag.CLICK, LogTag.CANCEL))
        val fm = requireActivity().supportFragmentManager
        // Popping after the state is saved would throw IllegalStateException, so the pop is
        // skipped then, but the listener below is still invoked.
        if (fm.isStateSaved.not()) {
            fm.popBackStack()
        }
        listener?.invoke(Result.canceledResult, emptyList())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        com.fenvozo.auth.ui.Utils.contextOrientationUpdate(attachedContext, newConfig.orientation)
        binding?.orientation = newConfig.orientation
        smallBinding?.orientation = newConfig.orientation
        // Detaching and reattaching tears down and rebuilds the view, so onCreateView inflates
        // again and the layout matches the new orientation.
        requireActivity().supportFragmentManager.beginTransaction().detach(this).attach(this)
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The setting in the game_config JSON wins; optString returns an empty string for a
        // missing key, so "{}" falls through to the manifest meta-data, and malformed JSON yields
        // null.
        val displaySize = try {
            val gameConfig = Constants.get("game_config", "{}")
            val gameConfigJson = JSONObject(gameConfig)
            gameConfigJson.optString("stove_auth_ui_display_size").takeIf {
                it.isNullOrEmpty().not()
            } ?: attachedContext.packageManager.getApplicationInfo(
                attachedContext.packageName,
                PackageManager.GET_META_DATA
            ).metaData?.getString("com.fenvozo.auth.ui.display_size")

        } catch (e: JSONException) {
            null
        }
        // Only the exact value "small" selects the compact layout; null or anything else uses the
        // normal one.
        if (displaySize == "small") {
            val smallBinding =
                StoveAuthUiTermsOfServiceSmallBinding.inflate(
                    inflater,
                    container,
                    false
                ).apply {
                    // Uses the current configuration orientation and falls back to portrait when
                    // no context is available.
                    orientation = context?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
                }
            this.smallBinding = smallBinding
            return smallBinding.root
        }
        val binding = StoveAuthUiTermsOfServiceBinding.inflate(
            inflater,
            container,
            false
        ).apply {
            orientation = context?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        }
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed before the bindings are cleared, because the webView getter
        // reads it through them.
        webView?.destroy()
        binding = null
        smallBinding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's back/forward state in the fragment bundle, and onViewStateRestored
        // reads it back.
        webView?.saveState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.trace(LogLevel.INFO, logTag, logTagList(LogTag.VIEW))

        val inputMethodManager =
            attachedContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides any soft keyboard still open from the previous screen when this page appears.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        // Passes false to reapply the remembered state without overwriting it.
        setProgressVisibility(progressVisibility, false)

        (smallBinding?.closeButton ?: binding?.closeButton)?.setOnClickListener {
            onCloseClicked(this@TermsOfServiceFragment, it)
        }

        val settings = webView?.settings
        settings?.apply {
            // JavaScript and popup windows are enabled for the page and its bridge, and the chrome
            // client receives this fragment.
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
        webView?.let {
            it.addJavascriptInterface(
                JavaScriptInterface(
                    requireActivity(),
                    callback = WebBridgeCallback(this, it)
                ),
                "_StoveJSBridge"
            )
        }
        webView?.webChromeClient = TermsOfServiceWebChromeClient(this, this)
        webView?.webViewClient = TermsOfServiceWebViewClient(this)
        Logger.trace(
            tag = "$logTag.onViewCreated",
            properties = mapOf(
                "url" to url
            )
        )
        // Saved as the remembered state, so a rebuilt view also shows the indicator until
        // setProgressVisibility is called with another value.
        setProgressVisibility(View.VISIBLE)
        url?.let { url ->
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(
                    settings!!,
                    WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY
                )
            }
            webView?.loadUrl(url)
        }

        stoveBackPressed(BackPressedCallback(this@TermsOfServiceFragment))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            webView?.restoreState(it)
        }
    }

    /**
     * With saveState false the indicator changes on screen but the value restored after view
     * recreation stays the same.
     */
    internal fun setProgressVisibility(state: Int, saveState: Boolean = true) {
        if (saveState) {
            progressVisibility = state
        }
        binding?.progress?.root?.visibility = state
        smallBinding?.progress?.root?.visibility = state
    }

    // Opens custom schemes, intent URLs and non-network URLs outside the WebView; returns true when handled here.
    internal fun handleShouldOverrideUrlLoading(uri: Uri): Boolean {
        Logger.trace(
            tag = "$logTag.handleShouldOverrideUrlLoading",
            tags = logTagList(LogTag.WEBVIEW),
            properties = mapOf("url" to uri.toString())
        )
        // Each handled branch returns true even when enable_action_view is off, so the WebView
        // never loads these URLs itself.
        when (uri.scheme) {
            "stovewebs" -> {
                if (Constants.get("enable_action_view", true)) {
                    val intent = Intent(Intent.ACTION_VIEW, uri.buildUpon().scheme("https").build())
                    Utils.startActivityIfPossible(attachedContext, intent)
                }
                return true
            }
            "intent" -> {
                try {
                    if (Constants.get("enable_action_view", true)) {
                        val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                        // Intents coming from web content may only reach browsable targets
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector prevents the parsed intent from naming
                        // an explicit target, so only action, data and categories decide the
                        // receiver.
                        intent.component = null
                        intent.selector = null
                        Utils.startActivityIfPossible(attachedContext, intent)
                    }
                } catch (e: URISyntaxException) {
                    Logger.trace(
                        LogLevel.ERROR,
                        "$logTag.handleShouldOverrideUrlLoading",
                        logTagList(LogTag.WEBVIEW),
                        throwable = e
                    )
                }
                return true
            }
        }
        // Anything other than http or https, such as mailto: or tel:, goes to an external
        // ACTION_VIEW handler.
        if (!URLUtil.isNetworkUrl(uri.toString())) {
            if (Constants.get("enable_action_view", true)) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                Utils.startActivityIfPossible(attachedContext, intent)
            }
            return true
        }
        // False lets the WebView load http and https URLs itself.
        return false
    }

    /**
     * Flattens every service's contents_list into one list tagged with that service_id; for
     * example, [{"service_id":"a","contents_list":[x,y]}] gives up to two entries for "a". Entries
     * without contents_list are skipped, and so are contents that TermsOfServiceData.from rejects
     * with null.
     */
    internal fun parseTermsOfServiceDataList(array: JSONArray): List<TermsOfServiceData> {
        val list = ArrayList<TermsOfServiceData>()
        for (i in 0 until array.length()) {
            // getJSONObject throws JSONException for an element that isn't an object, and the
            // exception propagates to the caller.
            val jsonObject = array.getJSONObject(i)
            val serviceId = jsonObject.optString("service_id")
            val contentsList = jsonObject.optJSONArray("contents_list") ?: continue
            for (j in 0 until contentsList.length()) {
                val contents = contentsList.getJSONObject(j)
                TermsOfServiceData.from(serviceId, contents)?.let { list.add(it) }
            }
        }
        return list
    }

    /**
     * Pops only when the state isn't saved, matching the guard in the back and close paths, and
     * invokes no listener.
     */
    internal fun popBackStack() {
        val fm = requireActivity().supportFragmentManager
        if (fm.isStateSaved.not()) {
            fm.popBackStack()
        }
    }

    /**
     * Adds join_method to the caller's params object only when providerCode is non-empty, then
     * sends the event through Log.
     */
    fun trackEvent(name: String, params: JSONObject) {
        if (providerCode.isNullOrEmpty().not()) {
            params.putIgnoreException("join_method", providerCode ?: "")
        }
        Log.add(context = attachedContext, event = LogEvent(name = name, params = params))
    }

    companion object {

        /**
         * Records richer analytics than the back path: type, is_link and whether the URL is a join
         * for this app's own service id.
         */
        private fun onCloseClicked(fragment: TermsOfServiceFragment, v: View) {
            fragment.url?.apply {
                val json = JSONObject()
                json.putIgnoreException(
                    "userinfo_reason",
                    if (this.contains("type=join")) "signup" else "signin"
                )
                json.putIgnoreException(
                    "type",
                    if (this.contains("type=join")) "join" else null
                )
                json.putIgnoreException(
                    "is_link",
                    if (this.contains("is_link=Y")) "Y" else "N"
                )
                val serviceId = com.fenvozo.auth.ui.Utils.stoveServiceId()
                json.putIgnoreException(
                    "stove_join",
                    if (this.contains("type=join") && this.contains("service_id=$serviceId")) "true" else "false"
                )
                json.putIgnoreException(
                    "url",
                    this
                )
                fragment.trackEvent("click.terms.close", json)
            }
            Logger.trace(LogLevel.DEBUG, fragment.logTag, logTagList(LogTag.CLICK, LogTag.CANCEL))
            val fm = fragment.requireActivity().supportFragmentManager
            if (fm.isStateSaved.not()) {
                fm.popBackStack()
            }
            // Reports closeAllResult instead of the canceledResult used by back press, which lets
            // the caller tell a close from a back.
            fragment.listener?.invoke(EmailUI.closeAllResult, emptyList())
        }
    }
}
