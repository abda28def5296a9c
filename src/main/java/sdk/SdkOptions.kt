package sdk

/** Options of the alerting library: whether the push token is registered when it starts. */
data class SdkOptions(val registerPushToken: Boolean)
