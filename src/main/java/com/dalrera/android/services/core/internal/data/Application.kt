package com.dalrera.android.services.core.internal.data

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as ModelField

data class Application(
    @ModelField
    @JsonName("id")
    var id: String? = null,
    @ModelField
    @JsonName("versionName")
    var versionName: String? = null,
    @ModelField
    @JsonName("versionCode")
    var versionCode: Long? = null,
    @ModelField
    @JsonName("pushConnector")
    var pushConnector: String? = null,
    @ModelField
    @JsonName("pushToken")
    var pushToken: String? = null,
    @ModelField
    @JsonName("pushId")
    var pushId: String? = null,
    @ModelField
    @JsonName("pushSettings")
    var pushSettings: String? = null
) {
    /**
     * This copies each field one by one. A field added to the primary constructor must also be
     * added here, or copies leave it null.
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
