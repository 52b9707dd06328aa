/*
 * A named event with JSON params and a sendImmediately flag, true unless given.
 */
package com.fenvozo.log

import org.json.JSONObject

data class LogEvent(val name: String, val params: JSONObject = JSONObject(), val sendImmediately: Boolean = true)
