/*
 * Wraps the captcha screen's layout: inflate builds the view tree, and the constructor finds the
 * close button, the web view and its container by id and wraps the included progress view in its
 * own binding.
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

public class StoveAuthUiCaptchaWebBinding extends ViewDataBinding {
    public final Button closeButton;
    public final StoveAuthUiProgressBinding progress;
    public final WebView webView;
    public final FrameLayout webViewContainer;
    /**
     * Orientation is only held here and is null until setOrientation; nothing in this class
     * applies it to the views.
     */
    private Integer mOrientation;

    private StoveAuthUiCaptchaWebBinding(View root) {
        super(root);
        // findViewById gives null for an id the layout lacks, so each field depends on the layout
        // resource.
        closeButton = root.findViewById(R.id.close_button);
        progress = StoveAuthUiProgressBinding.bind(root.findViewById(R.id.progress));
        webView = root.findViewById(R.id.web_view);
        webViewContainer = root.findViewById(R.id.web_view_container);
    }

    public static StoveAuthUiCaptchaWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new StoveAuthUiCaptchaWebBinding(inflater.inflate(R.layout.stove_auth_ui_captcha_web, parent, attachToParent));
    }

    public Integer getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Integer orientation) {
        mOrientation = orientation;
    }
}
