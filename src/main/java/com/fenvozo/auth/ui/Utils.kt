package com.fenvozo.auth.ui

import android.content.Context
import com.fenvozo.base.constants.Constants

object Utils {
    /** Sets the orientation on the context's resources, so a layout inflated again follows it. */
    @Suppress("DEPRECATION")
    fun contextOrientationUpdate(context: Context, orientation: Int) {
        val configuration = context.resources.configuration
        configuration.orientation = orientation
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    fun stoveServiceId(): String = Constants.get("service_id", "")
}
