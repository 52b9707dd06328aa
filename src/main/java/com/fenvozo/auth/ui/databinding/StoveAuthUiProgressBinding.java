/*
 * Wraps the included progress view so screens reach it through their own bindings; it looks up no
 * children.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class StoveAuthUiProgressBinding extends ViewDataBinding {
    private StoveAuthUiProgressBinding(View root) {
        super(root);
    }

    public static StoveAuthUiProgressBinding bind(View view) {
        return new StoveAuthUiProgressBinding(view);
    }
}
