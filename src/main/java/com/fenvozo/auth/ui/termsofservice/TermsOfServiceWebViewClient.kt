/*
 * Forwards the start and finish of each page load to the fragment's progress view and lets the
 * fragment decide each navigation.
 */
package com.fenvozo.auth.ui.termsofservice

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows the progress while a page loads; links go through the fragment. */
class TermsOfServiceWebViewClient(private val fragment: TermsOfServiceFragment) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        fragment.setProgressVisibility(View.VISIBLE)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        fragment.setProgressVisibility(View.GONE)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is left to the WebView by answering false; when the fragment
        // answers true, the WebView does not load the link.
        val uri = request?.url ?: return false
        return fragment.handleShouldOverrideUrlLoading(uri)
    }
}
