package app.servicescore

/**
 * Every field has a default, so an empty constructor gives use-app disabled, no remote config
 * defaults and no project number.
 */
data class DalreraServicesCoreConfig(
    val enableUseApp: Boolean = false,

    /**
     * remoteConfigDefaultsMap to specify default remote config values
     */
    val remoteConfigDefaultsMap: Map<String, Any>? = null,

    /**
     * cloud project number
     */
    val cloudProjectNumber: Long? = null,

    )
