/*
 * Categories attached to log lines; logTagList keeps them in the order given.
 */
package com.fenvozo.base.log.model

enum class LogTag {
    VIEW,
    WEBVIEW,
    CLICK,
    CANCEL
}

fun logTagList(vararg tags: LogTag): List<LogTag> = tags.toList()
