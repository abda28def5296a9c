package com.dalrera.android.services.core.internal

import android.content.Context
import app.client.ServiceLocator

/**
 * The core services' hidden values: the production and qualification base URLs of its services
 * and a database password, which the decompiled callers read by index from hidden tables that are
 * missing here (util.date B2BConfig, UrlLookup, BaseUrls, ConsentsUiState). Their contents are
 * hidden (see app.crypto2.CipherBase), so they come from the app's own settings instead: the
 * core services' address is the setting "endpoints" / "sun" (or, for one entry,
 * "sun.<table>.<index>", e.g. "sun.B2BConfig.0"); the password is
 * "services.core" / "<table>.<index>". A value not set there is not available: "" or an empty
 * array, as CipherBase's helpers give.
 */
object CoreHiddenValues {

    @JvmStatic
    fun url(context: Context, table: String, index: Int): String {
        val settings = ServiceLocator.getService(context)
        return settings.getString("endpoints", "sun.$table.$index", null)
            ?: settings.getString("endpoints", "sun", null)
            ?: ""
    }

    @JvmStatic
    fun chars(context: Context, table: String, index: Int): CharArray =
        ServiceLocator.getService(context).getString("services.core", "$table.$index", null)?.toCharArray() ?: CharArray(0)
}
