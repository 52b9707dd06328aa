package com.fenvozo.view

import android.content.Intent
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList

object ViewUI {
    /** Gets the result code and data of the open view once it closes. */
    var listener: ((Int, Intent?) -> Unit)? = null

    fun handleIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        val listener = listener ?: return Logger.trace(
            tag = "ViewUI.handleIntent",
            tags = logTagList(LogTag.VIEW),
            properties = mapOf("request_code" to requestCode, "result_code" to resultCode)
        )
        this.listener = null
        listener(resultCode, data)
    }
}
