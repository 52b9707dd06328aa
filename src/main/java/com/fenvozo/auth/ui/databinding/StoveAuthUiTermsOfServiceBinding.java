/*
 * Wraps the full terms layout, finding the close button, the web view and the included progress
 * view by id once, at construction.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.R;

public class StoveAuthUiTermsOfServiceBinding extends ViewDataBinding {
    public final Button closeButton;
    public final StoveAuthUiProgressBinding progress;
    public final WebView webView;
    /**
     * Only held for callers; null until set.
     */
    private Integer mOrientation;

    /**
     * Protected so the compact layout's binding can run the same lookups on its own view tree;
     * each id must exist there or its field is null.
     */
    protected StoveAuthUiTermsOfServiceBinding(View root) {
        super(root);
        closeButton = root.findViewById(R.id.close_button);
        progress = StoveAuthUiProgressBinding.bind(root.findViewById(R.id.progress));
        webView = root.findViewById(R.id.web_view);
    }

    public static StoveAuthUiTermsOfServiceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new StoveAuthUiTermsOfServiceBinding(inflater.inflate(R.layout.stove_auth_ui_terms_of_service, parent, attachToParent));
    }

    public Integer getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Integer orientation) {
        mOrientation = orientation;
    }
}
