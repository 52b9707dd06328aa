package com.fenvozo.auth.ui

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/** Hands the activity's back press to the login screen that is shown. */
class BackPressedCallback(private val listener: FragmentBackListener) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        listener.onBackPressed()
    }
}

/** Registers the callback with the activity's back dispatcher for as long as the fragment's view lives. */
fun Fragment.stoveBackPressed(callback: OnBackPressedCallback) {
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
}
