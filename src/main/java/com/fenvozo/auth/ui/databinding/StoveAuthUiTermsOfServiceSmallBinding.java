/*
 * Inflates the compact terms layout and passes its root to the full binding's constructor, so
 * callers use one type for both layouts.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvozo.auth.ui.R;

/** The small layout holds the same views as the full one. */
public class StoveAuthUiTermsOfServiceSmallBinding extends StoveAuthUiTermsOfServiceBinding {
    private StoveAuthUiTermsOfServiceSmallBinding(View root) {
        super(root);
    }

    public static StoveAuthUiTermsOfServiceSmallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Only the layout resource differs from the parent's inflate.
        return new StoveAuthUiTermsOfServiceSmallBinding(inflater.inflate(R.layout.stove_auth_ui_terms_of_service_small, parent, attachToParent));
    }
}
