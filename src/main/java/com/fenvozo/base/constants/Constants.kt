package com.fenvozo.base.constants

import org.json.JSONObject

/** The SDK's settings, filled by the SDK's caller. */
object Constants {
    var constants = JSONObject()

    fun get(key: String, default: String): String = constants.optString(key, default)

    fun get(key: String, default: Boolean): Boolean = constants.optBoolean(key, default)
}
