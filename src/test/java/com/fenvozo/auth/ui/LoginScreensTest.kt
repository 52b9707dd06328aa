/*
 * Shows the captcha, general web view and terms screens in a Robolectric activity and checks what
 * each hands its listener, which fragments remain and which events are logged. Page behaviour is
 * imitated by calling the registered JavaScript interface or the WebView's clients directly, and
 * each step is followed by idling the main looper so fragment transactions settle. Every listener
 * appends to one results list, so comparing the whole list also proves nothing else was delivered.
 */
package com.fenvozo.auth.ui

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.auth.ui.captcha.CaptchaWebFragment
import com.fenvozo.auth.ui.email.EmailUI
import com.fenvozo.auth.ui.email.JavaScriptInterface
import com.fenvozo.auth.ui.email.WebViewFragment
import com.fenvozo.auth.ui.termsofservice.TermsOfServiceFragment
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.unity.StoveUnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own activity and results.
     */
    private val activity = Robolectric.buildActivity(StoveUnityPlayerActivity::class.java).setup().get()
    private val results = mutableListOf<Pair<Result, Any?>>()

    @Before
    fun setUp() {
        // Constants is one shared object; a fresh JSONObject keeps settings put by one test out of
        // the next.
        Constants.constants = JSONObject()
    }

    /**
     * Runs the queued main-looper work, so commits, back-stack pops and posted tasks finish before
     * the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(fragment: Fragment): WebView {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        idle()
        // The view exists only once idle has run the commit.
        return fragment.requireView().findViewById<WebView>(R.id.web_view)!!
    }

    /**
     * Calls postMessage on the interface the screen registered, as page script would; idle then
     * lets any resulting pop finish.
     */
    private fun WebView.post(message: String) {
        (shadowOf(this).getJavascriptInterface("_StoveJSBridge") as JavaScriptInterface).postMessage(message)
        idle()
    }

    private fun events() = ShadowLog.getLogsForTag("Log").map { it.msg }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun captcha(): WebView {
        CaptchaWebFragment.show(activity, "site-1") { result, token -> results += result to token }
        idle()
        return activity.findViewById<WebView>(R.id.web_view)!!
    }

    private fun topFragments() = activity.supportFragmentManager.fragments.size

    @Test
    fun captchaLoadsCallerDetailAndDeliversToken() {
        // Stored before the screen opens, since the loaded URL is built from it.
        activity.getSharedPreferences("com.fenvozo.base.network", 0).edit()
            .putString("callerDetailUUID", "123e4567-e89b-12d3-a456-426614174000").commit()
        val webView = captcha()
        // The URL carries a callerDetail value made from that UUID, a callerId, and the siteKey
        // given to show.
        assertEquals(
            "https://accounts.platform.example/auth/captcha?callerDetail=123e4567bae89b0712d3b9a456b6426614174000" +
                "&callerId=YOUR_CALLER_ID&siteKey=site-1",
            shadowOf(webView).lastLoadedUrl
        )
        // Text that is not JSON is caught and traced, and an empty token is ignored; neither
        // closes the screen nor adds a result.
        webView.post("not json")
        webView.post("""{"token":""}""")
        assertEquals(1, topFragments())
        webView.post("""{"token":"t-9"}""")
        // The token closes the screen and is delivered once, with success.
        assertEquals(listOf(Result.successResult to "t-9"), results)
        assertEquals(0, topFragments())
    }

    @Test
    fun captchaCloseAndBackCancel() {
        captcha()
        activity.findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        captcha()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // The close button and back each cancel with a null token.
        assertEquals(listOf(Result.canceledResult to null, Result.canceledResult to null), results)
        assertEquals(2, events().count { it.startsWith("click.captcha.close") })
        assertEquals(0, topFragments())
    }

    /**
     * Adds a fake activity that resolves https VIEW intents, so launches checked with
     * resolveActivity find a target.
     */
    private fun addBrowser() {
        val browser = ComponentName(activity, "Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
        })
    }

    @Test
    fun captchaSendsOtherSchemesOutOfTheWebView() {
        addBrowser()
        val webView = captcha()
        val client = shadowOf(webView).webViewClient
        // The stovewebs scheme is replaced by https and the link is opened outside; true keeps the
        // WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("stovewebs://pay.example/done")))
        assertEquals("https://pay.example/done", shadowOf(activity).nextStartedActivity.dataString)
        // scheme=https in the intent part yields the https data that is opened.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://pay.example/a#Intent;scheme=https;end")))
        assertEquals("https://pay.example/a", shadowOf(activity).nextStartedActivity.dataString)
        // A plain https link stays in the WebView and starts nothing; nextStartedActivity takes
        // one launch per call, so null means none was started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://pay.example/b")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun webViewFragment() = WebViewFragment().apply {
        url = "https://web.example/start"
        headers = mapOf("X-Token" to "abc")
        transactionId = "tx-1"
        listener = { result, values -> results += result to values }
    }

    @Test
    fun webViewLoadsWithHeadersAndDeliversPageResult() {
        val webView = show(webViewFragment())
        assertEquals("https://web.example/start", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-Token" to "abc"), shadowOf(webView).lastAdditionalHttpHeaders)
        // The page finish is signalled by hand, and the screen answers by logging view.web.finish.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://web.example/start")
        // Compared as exact text, so key order and the escaped slashes that org.json writes must
        // match.
        assertTrue(events().contains("""view.web.finish {"transaction_id":"tx-1","url":"https:\/\/web.example\/start"}"""))
        // Each key of the posted object becomes a string entry of the delivered map.
        webView.post("""{"email":"a@b.c","code":"7"}""")
        assertEquals(listOf(Result.successResult to mapOf("email" to "a@b.c", "code" to "7")), results)
        assertEquals(0, topFragments())
    }

    @Test
    fun webViewStacksOpenedWindowsAndClosesThem() {
        val fragment = webViewFragment()
        val webView = show(fragment)
        val chrome = shadowOf(webView).webChromeClient
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = webView.WebViewTransport() }
        // Accepting the window puts the new WebView on webViewStack and shows its container.
        assertTrue(chrome.onCreateWindow(webView, false, true, message))
        val popup = fragment.webViewStack.peek()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<ViewGroup>(R.id.web_view_container)!!.visibility)
        popup.loadUrl("https://web.example/popup")
        fragment.requireView().findViewById<View>(R.id.refresh_button)!!.performClick()
        // Closing the popup empties the stack; closing the main web view then ends the screen.
        chrome.onCloseWindow(popup)
        assertTrue(fragment.webViewStack.isEmpty())
        chrome.onCloseWindow(webView)
        idle()
        assertEquals(0, topFragments())
    }

    @Test
    fun webViewFileChooserDeliversPickedFiles() {
        val webView = show(webViewFragment())
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val chrome = shadowOf(webView).webChromeClient
        // True means the screen took the request and will answer through this callback.
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { picked += it }, params))
        // The launch is recorded, and its intent is what receiveResult matches to route the answer
        // back.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().apply {
            // Two URIs in ClipData, the way several picked files come back.
            clipData = ClipData.newRawUri("", Uri.parse("content://a")).apply { addItem(ClipData.Item(Uri.parse("content://b"))) }
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data)
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { picked += it }, params))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Both URIs arrive in one array in ClipData order; the cancelled second pick delivers
        // null.
        assertEquals(listOf("content://a", "content://b"), picked[0]!!.map { it.toString() })
        assertNull(picked[1])
    }

    @Test
    fun webViewCloseCancels() {
        show(webViewFragment())
        activity.findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        assertEquals(listOf(Result.canceledResult to null), results)
        assertEquals(0, topFragments())
    }

    private fun terms() = TermsOfServiceFragment().apply {
        // is_link from this query and providerCode reappear as is_link and join_method in the
        // close event.
        url = "https://terms.example/agree?type=join&is_link=Y&service_id=SVC"
        providerCode = "google"
        listener = { result, list -> results += result to list }
    }

    @Test
    fun termsSmallLayoutProgressAndAgreedTerms() {
        // game_config is stored as a JSON string; its display size small picks the compact layout.
        Constants.constants.put("game_config", """{"stove_auth_ui_display_size":"small"}""")
        val fragment = terms()
        val webView = show(fragment)
        // In the compact layout the web view is not the root's first child, unlike the full layout
        // below.
        assertFalse((fragment.requireView() as ViewGroup).getChildAt(0) is WebView)
        val progress = fragment.requireView().findViewById<View>(R.id.progress)!!
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, fragment.url)
        assertEquals(View.GONE, progress.visibility)

        // The second entry lacks contents_id, so TermsOfServiceData.from drops it and one item
        // remains.
        webView.post("""[{"service_id":"SVC","contents_list":[{"contents_id":"c1","agree":true},{"title":"no id"}]}]""")
        val list = results.single().second as List<*>
        assertEquals(Result.successResult, results.single().first)
        assertEquals(listOf("SVC" to "c1"), list.map { (it as TermsOfServiceData).serviceId to it.contentsId })
        assertEquals(0, topFragments())
    }

    @Test
    fun termsCloseAndBack() {
        Constants.constants.put("service_id", "SVC")
        val fragment = terms()
        val webView = show(fragment)
        assertTrue((fragment.requireView() as ViewGroup).getChildAt(0) is WebView)
        // Close delivers closeAllResult with an empty list and logs click.terms.close; back on the
        // second screen delivers canceled and logs click.terms.cancel.
        fragment.requireView().findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        show(terms())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(listOf(EmailUI.closeAllResult to emptyList<Any>(), Result.canceledResult to emptyList<Any>()), results)
        // single fails unless exactly one close event was logged, and the trailing space keeps
        // longer names from matching.
        val close = JSONObject(events().single { it.startsWith("click.terms.close ") }.substringAfter(' '))
        // getString also turns a stored boolean into text, so stove_join passes whether it was
        // stored as true or "true".
        assertEquals("true", close.getString("stove_join"))
        assertEquals("Y", close.getString("is_link"))
        assertEquals("google", close.getString("join_method"))
        assertTrue(events().any { it.startsWith("click.terms.cancel ") })
        // The first screen's client still keeps a market link out of the WebView, though nothing
        // here handles it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("market://details?id=x")))
    }

    @Test
    fun termsSendIntentUrlsAsBrowsableIntents() {
        addBrowser()
        val webView = show(terms())
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("intent://pay.example/a#Intent;scheme=https;end")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("https://pay.example/a", started.dataString)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }
}
