/*
 * Wraps the general web view screen's layout: inflate builds it, and the constructor finds its
 * four buttons, the web view and its container by id and wraps the included progress view. Unlike
 * the captcha and terms bindings it holds no orientation.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.R;

public class StoveAuthUiWebViewBinding extends ViewDataBinding {
    public final Button backButton;
    public final Button closeButton;
    public final Button forwardButton;
    public final StoveAuthUiProgressBinding progress;
    public final Button refreshButton;
    public final WebView webView;
    public final FrameLayout webViewContainer;

    private StoveAuthUiWebViewBinding(View root) {
        super(root);
        backButton = root.findViewById(R.id.back_button);
        closeButton = root.findViewById(R.id.close_button);
        forwardButton = root.findViewById(R.id.forward_button);
        progress = StoveAuthUiProgressBinding.bind(root.findViewById(R.id.progress));
        refreshButton = root.findViewById(R.id.refresh_button);
        webView = root.findViewById(R.id.web_view);
        // The container is where web views opened by the page are shown, and it becomes visible
        // when one opens.
        webViewContainer = root.findViewById(R.id.web_view_container);
    }

    public static StoveAuthUiWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new StoveAuthUiWebViewBinding(inflater.inflate(R.layout.stove_auth_ui_web_view, parent, attachToParent));
    }
}
