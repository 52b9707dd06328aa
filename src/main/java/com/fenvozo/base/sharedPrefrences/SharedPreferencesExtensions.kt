/*
 * Reads a string preference, answering default when the key is absent.
 */
package com.fenvozo.base.sharedPrefrences

import android.content.Context
import android.content.SharedPreferences

fun SharedPreferences.get(context: Context, key: String, default: String?): String? = getString(key, default)
