/*
 * Built from one entry of a posted terms list, keeping the entry's whole JSON beside its service
 * and contents ids.
 */
package com.fenvozo.auth.termsofservice

import org.json.JSONObject

/** One agreed contents entry of a service's terms. */
data class TermsOfServiceData(val serviceId: String, val contentsId: String, val contents: JSONObject) {
    companion object {
        fun from(serviceId: String, contents: JSONObject): TermsOfServiceData? {
            val contentsId = contents.optString("contents_id")
            // A missing or empty contents_id gives null, so callers can drop such entries.
            return if (contentsId.isEmpty()) null else TermsOfServiceData(serviceId, contentsId, contents)
        }
    }
}
