/*
 * Puts a value, silently dropping the JSONException raised when the value is rejected.
 */
package com.fenvozo.base.json

import org.json.JSONException
import org.json.JSONObject

fun JSONObject.putIgnoreException(key: String, value: Any?) {
    try {
        put(key, value)
    } catch (e: JSONException) {
    }
}
