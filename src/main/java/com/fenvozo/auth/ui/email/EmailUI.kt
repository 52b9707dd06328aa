package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

object EmailUI {
    /** The result that closes the whole login UI. */
    val closeAllResult = Result(2, "close all")
}
