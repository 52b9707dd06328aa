/*
 * Shows a web page in a fragment, with a stack of popup WebViews layered over the main one and
 * toolbar buttons for close, refresh, back and forward. The main WebView from the binding loads
 * url with headers in onViewCreated. Windows that scripts open get new WebViews, which are pushed
 * onto webViewStack and shown in webViewContainer, and getCurrentWebView returns the top of that
 * stack, or the main view when the stack is empty. Every navigation goes through
 * handleShouldOverrideUrlLoading, which keeps http and https loads inside the WebView and hands
 * other schemes to other apps. A file-picker request is held in fileChooserCallback until the
 * activity result arrives, and closing or backing out calls listener with a canceled result.
 */
package com.fenvozo.auth.ui.email

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.fenvozo.auth.ui.BackPressedCallback
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.JsBridgeCallback
import com.fenvozo.auth.ui.databinding.StoveAuthUiWebViewBinding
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
import org.json.JSONObject
import java.net.URISyntaxException
import java.util.Stack

/**
 * onBackPressed, from FragmentBackListener, pops this fragment and reports cancellation through
 * listener.
 */
class WebViewFragment : Fragment(), FragmentBackListener {

    /**
     * Set in onAttach and used for launching intents and for orientation updates, so any use
     * before attachment throws UninitializedPropertyAccessException.
     */
    private lateinit var attachedContext: Context
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through safe calls, so
     * WebView callbacks that arrive after the view is destroyed change nothing.
     */
    private var binding: StoveAuthUiWebViewBinding? = null

    /**
     * Called with Result.canceledResult and a null map from onBackPressed and from the close
     * button.
     */
    var listener: ((Result, Map<String, String>?) -> Unit)? = null
    /**
     * Holds the WebView's pending file callback between onShowFileChooser and the activity result.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    private val logTag = "WebViewFragment"

    /**
     * Sent as transaction_id in the view.web.finish log event after each finished page.
     */
    var transactionId = ""

    /**
     * Must be set before the view is created, because onViewCreated loads url with headers once.
     */
    var url = ""
    var headers: Map<String, String> = emptyMap()

    /**
     * Holds popup WebViews from onCreateWindow, newest on top; the main webView is never pushed
     * here.
     */
    val webViewStack = Stack<WebView>()

    private val webView: WebView?
        get() = binding?.webView

    /**
     * Refresh, forward, back, pause and resume all act on this view, so a visible popup takes
     * input instead of the hidden main page.
     */
    private fun getCurrentWebView(): WebView? {
        return if (webViewStack.isNotEmpty()) {
            webViewStack.peek()
        } else {
            webView
        }
    }

    /**
     * Declared as a property initializer because AndroidX requires the launcher to be registered
     * before the fragment reaches the created state.
     */
    val startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val resultCode = result.resultCode
        val intent = result.data

        Logger.trace(tag = "$logTag.startActivityForResult", tags = logTagList(LogTag.WEBVIEW), properties = mapOf("result_code" to resultCode, "intent" to intent.toString()))
        // The field is cleared before the value is delivered, so each stored callback receives
        // exactly one value.
        fileChooserCallback?.let { callback ->
            fileChooserCallback = null
            if (result.resultCode == Activity.RESULT_OK) {
                // A multi-select picker returns clipData with one item per file, so picking three
                // photos gives an array of three URIs; single picks are read from the intent data
                // by parseResult.
                val results: Array<Uri>? = if (intent?.clipData != null) {
                    val clipData = intent.clipData!!

                    mutableListOf<Uri>().apply {
                        repeat(clipData.itemCount) {
                            add(clipData.getItemAt(it).uri!!)
                        }
                    }.toTypedArray()
                } else {
                    WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                }
                callback.onReceiveValue(results)
            } else {
                // A canceled or failed pick still answers the callback, with null, so the page's
                // file input is not left waiting.
                callback.onReceiveValue(null)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        attachedContext = context
    }

    override fun onBackPressed() {
        requireActivity().supportFragmentManager.let { fragmentManager ->
            if (!fragmentManager.isStateSaved) {
                fragmentManager.popBackStack()
            }
        }

        listener?.invoke(Result.canceledResult, null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        com.fenvozo.auth.ui.Utils.contextOrientationUpdate(attachedContext, newConfig.orientation)

        // Detaching and re-attaching runs onDestroyView and then onCreateView and onViewCreated
        // again, so the page reloads from url and every popup is destroyed.
        requireActivity().supportFragmentManager.beginTransaction().detach(this).attach(this).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StoveAuthUiWebViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // pauseTimers acts on all WebViews in the process, so timers are resumed before the views
        // are torn down.
        getCurrentWebView()?.let {
            it.onResume()
            it.resumeTimers()
        }
        // Each pop removes a popup from the container and destroys it, until only the main view is
        // left.
        while (webViewStack.isNotEmpty()) {
            pop()
        }
        webView?.destroy()
        // Cleared last, because pop and the webView getter both read the binding.
        binding = null
    }

    override fun onPause() {
        super.onPause()

        // Only the topmost view is paused; the timer pause still covers every WebView.
        getCurrentWebView()?.let {
            it.onPause()
            it.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()

        getCurrentWebView()?.let {
            it.onResume()
            it.resumeTimers()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.trace(LogLevel.INFO, logTag, logTagList(LogTag.VIEW))

        // Resets popup state in case the view is being recreated; the container stays hidden until
        // a popup is pushed.
        webViewStack.clear()
        binding?.webViewContainer?.removeAllViews()
        binding?.webViewContainer?.visibility = View.GONE

        // Multiple-window support together with script-opened windows routes window.open to
        // FragmentWebChromeClient.onCreateWindow instead of loading in place.
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }

        // Page scripts reach the bridge as _StoveJSBridge; its callback is bound to this main
        // view.
        webView?.addJavascriptInterface(
            JavaScriptInterface(
                context = requireActivity(),
                callback = JsBridgeCallback(fragment = this, webView = webView)
            ),
            "_StoveJSBridge"
        )

        webView?.webChromeClient = FragmentWebChromeClient(this)
        webView?.webViewClient = FragmentWebViewClient(this)
        Logger.trace(tag = "$logTag.onViewCreated", properties = mapOf("url" to url, "headers" to headers))
        webView?.loadUrl(url, headers)

        binding?.closeButton?.setOnClickListener { onCloseClick(this, it) }

        binding?.refreshButton?.setOnClickListener { onRefreshClick(this, it) }

        binding?.backButton?.setOnClickListener { onBackClick(this, it) }

        binding?.forwardButton?.setOnClickListener { onForwardClick(this, it) }

        // Registers the back-press handling that leads to onBackPressed.
        stoveBackPressed(BackPressedCallback(this))
    }

    /**
     * Returns without logging when the fragment is detached; a null transactionId or url is left
     * out of params rather than written as null.
     */
    private fun addLogEvent(transactionId: String?, url: String?) {
        val currentContext = context ?: return
        val params = JSONObject()
        if (transactionId != null) {
            params.putIgnoreException("transaction_id", transactionId)
        }
        if (url != null) {
            params.putIgnoreException("url", url)
        }
        Log.add(currentContext, LogEvent("view.web.finish", params = params, sendImmediately = false))
    }

    /**
     * Built the same way as the main view's bridge, but bound to the given popup so bridge calls
     * answer the right page.
     */
    private fun getStoveJavaScriptInterface(webView: WebView?): JavaScriptInterface {
        return JavaScriptInterface(
            context = requireActivity(),
            callback = JsBridgeCallback(fragment = this, webView = webView)
        )
    }

    private fun getWebChromeClient(): WebChromeClient = FragmentWebChromeClient(this)

    private fun getWebViewClient(): WebViewClient = FragmentWebViewClient(this)

    /**
     * Back stays enabled with no history while a popup is open, because onBackClick then closes
     * the popup.
     */
    private fun handleOnPageFinished(view: WebView) {
        binding?.backButton?.isEnabled = view.canGoBack() || webViewStack.isNotEmpty()
        binding?.forwardButton?.isEnabled = view.canGoForward()
    }

    private fun handleShouldOverrideUrlLoading(uri: Uri): Boolean {
        Logger.trace(
            tag = "$logTag.handleShouldOverrideUrlLoading",
            tags = logTagList(LogTag.WEBVIEW),
            properties = mapOf("url" to uri.toString())
        )

        when (uri.scheme) {
            "stovewebs" -> {
                // When enable_action_view is off, the link is still consumed and nothing opens.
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
                        // With component and selector cleared, the target is resolved only by
                        // action, data and categories.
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

        // Only http and https URLs count as network URLs here.
        if (URLUtil.isNetworkUrl(uri.toString())) {
            return false
        }

        // Non-network schemes are handed to other apps
        if (Constants.get("enable_action_view", true)) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            Utils.startActivityIfPossible(attachedContext, intent)
        }
        return true
    }

    /**
     * The stack must be non-empty, because Stack.pop throws EmptyStackException; hiding the
     * emptied container shows the main view again.
     */
    private fun pop() {
        val top = webViewStack.pop()
        top.visibility = View.GONE
        binding?.webViewContainer?.removeView(top)
        top.destroy()

        if (webViewStack.isEmpty()) {
            binding?.webViewContainer?.visibility = View.GONE
        }
    }

    /**
     * Closes the fragment without calling listener.
     */
    internal fun popBackStack() {
        requireActivity().supportFragmentManager.let { fragmentManager ->
            if (!fragmentManager.isStateSaved) {
                fragmentManager.popBackStack()
            }
        }
    }

    /**
     * Without a binding, the view is neither added to the container nor pushed onto the stack.
     */
    private fun push(webView: WebView) {
        binding?.webViewContainer?.let {
            it.addView(
                webView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            it.visibility = View.VISIBLE
            webViewStack.push(webView)
        }
    }

    private fun setProgressVisibility(visibility: Int) {
        binding?.progress?.root?.visibility = visibility
    }

    companion object {

        /**
         * Does the same as onBackPressed: pops the fragment if state is not saved, then reports
         * cancellation.
         */
        private fun onCloseClick(fragment: WebViewFragment, v: View) {
            fragment.requireActivity().supportFragmentManager.let { fragmentManager ->
                if (!fragmentManager.isStateSaved) {
                    fragmentManager.popBackStack()
                }
            }

            fragment.listener?.invoke(Result.canceledResult, null)
        }

        private fun onRefreshClick(fragment: WebViewFragment, v: View) {
            fragment.getCurrentWebView()?.reload()
        }

        private fun onForwardClick(fragment: WebViewFragment, v: View) {
            fragment.getCurrentWebView()?.let {
                if (it.canGoForward()) {
                    it.goForward()
                }
            }
        }

        /**
         * Page history is used first; with none left, the top popup is closed. On the main view
         * with no history, nothing happens.
         */
        private fun onBackClick(fragment: WebViewFragment, v: View) {
            fragment.getCurrentWebView()?.let {
                if (it.canGoBack()) {
                    it.goBack()
                    return
                }

                if (fragment.webViewStack.isNotEmpty()) {
                    val top = fragment.webViewStack.pop()
                    top.visibility = View.GONE
                    fragment.binding?.webViewContainer?.removeView(top)
                    top.destroy()

                    if (fragment.webViewStack.isEmpty()) {
                        fragment.binding?.webViewContainer?.visibility = View.GONE
                    }
                }
            }
        }

        private class FragmentWebChromeClient(
            private val fragment: WebViewFragment
        ) : WebChromeClient() {

            /**
             * A message without a WebViewTransport is declined with false. The new view gets the
             * same settings, bridge and clients, so nested popups and link routing work inside it
             * as well.
             */
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false

                val newWebView = WebView(fragment.requireActivity()).apply {
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        javaScriptCanOpenWindowsAutomatically = true
                        setSupportMultipleWindows(true)
                    }
                    addJavascriptInterface(fragment.getStoveJavaScriptInterface(this), "_StoveJSBridge")
                    webChromeClient = fragment.getWebChromeClient()
                    webViewClient = fragment.getWebViewClient()
                }
                fragment.push(newWebView)

                // WebView loads the popup's content only after the transport carries the new view
                // and the message is sent.
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            /**
             * Returning false tells WebView no chooser was shown; createIntent may give null,
             * which is declined the same way.
             */
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                if (filePathCallback == null) {
                    return false
                }

                val intent = fileChooserParams?.createIntent() ?: return false
                // Stored before launching so the result handler finds it; a still-pending earlier
                // callback is replaced.
                fragment.fileChooserCallback = filePathCallback
                fragment.startActivityForResult.launch(intent)
                return true
            }

            /**
             * Closes the top popup whichever window asked; with no popups open, the fragment
             * itself is popped without notifying listener.
             */
            override fun onCloseWindow(window: WebView?) {
                if (fragment.webViewStack.isNotEmpty()) {
                    fragment.pop()
                } else {
                    fragment.popBackStack()
                }
            }
        }

        private class FragmentWebViewClient(private val fragment: WebViewFragment) : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                fragment.setProgressVisibility(View.VISIBLE)
            }

            /**
             * Runs for the main view and for popups alike, so each finished page logs one
             * view.web.finish event.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                fragment.setProgressVisibility(View.GONE)
                if (view != null) {
                    fragment.handleOnPageFinished(view)
                }
                fragment.addLogEvent(fragment.transactionId, url)
            }

            /**
             * Both overloads use the same handler; the request-based one exists only from API 24,
             * and the string one serves older versions.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                return fragment.handleShouldOverrideUrlLoading(uri)
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    return false
                }
                return fragment.handleShouldOverrideUrlLoading(Uri.parse(url))
            }
        }
    }
}
