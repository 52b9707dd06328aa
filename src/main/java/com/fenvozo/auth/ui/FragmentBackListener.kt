/*
 * Receives back presses from BackPressedCallback and from a page's window.close().
 */
package com.fenvozo.auth.ui

interface FragmentBackListener {
    fun onBackPressed()
}
