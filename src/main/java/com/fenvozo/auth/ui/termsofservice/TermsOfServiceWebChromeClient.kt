/*
 * Routes the page's close request to the back listener given at construction, so the screen's own
 * back handling decides what happens.
 */
package com.fenvozo.auth.ui.termsofservice

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.fenvozo.auth.ui.FragmentBackListener

/** The page's `window.close()` acts as back. */
class TermsOfServiceWebChromeClient(
    private val fragment: TermsOfServiceFragment,
    private val backListener: FragmentBackListener
) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        backListener.onBackPressed()
    }
}
