/*
 * Holds an application's identity, version and push registration fields, and is serialised by Gson
 * under the names given in @SerializedName. Converters stores an instance as a single JSON text
 * column and reads it back the same way.
 */
package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

/**
 * Every field is nullable with a null default, so Gson can build an instance from JSON that lacks
 * any of the keys.
 */
data class Application(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("versionName")
    var versionName: String? = null,
    @Expose
    @SerializedName("versionCode")
    var versionCode: Long? = null,
    @Expose
    @SerializedName("pushConnector")
    var pushConnector: String? = null,
    @Expose
    @SerializedName("pushToken")
    var pushToken: String? = null,
    @Expose
    @SerializedName("pushId")
    var pushId: String? = null,
    @Expose
    @SerializedName("pushSettings")
    var pushSettings: String? = null
) {
    /**
     * The copy constructor copies each field into a new instance, so reassigning a var on the copy
     * leaves the original unchanged.
     */
    constructor(application: Application) : this(
        id = application.id,
        versionName = application.versionName,
        versionCode = application.versionCode,
        pushConnector = application.pushConnector,
        pushToken = application.pushToken,
        pushId = application.pushId,
        pushSettings = application.pushSettings
    )
}
