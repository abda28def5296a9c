/*
 * Mutable holder of one connector's push settings, compared by value: equals and hashCode both
 * cover the identifier, the token and the notification flag, so two holders with the same three
 * values are equal.
 */
package com.dalrera.android.services.common.api.data

/**
 * Push settings of one connector as exposed to the app.
 */
class PushConfiguration {
    @JvmField
    var connectorIdentifier: String? = null

    @JvmField
    var clientToken: String? = null

    @JvmField
    var systemNotificationEnabled: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushConfiguration) return false
        return connectorIdentifier == other.connectorIdentifier && clientToken == other.clientToken &&
            systemNotificationEnabled == other.systemNotificationEnabled
    }

    override fun hashCode(): Int {
        // A null identifier or token adds 0 to the hash.
        var result = connectorIdentifier?.hashCode() ?: 0
        result = 31 * result + (clientToken?.hashCode() ?: 0)
        result = 31 * result + systemNotificationEnabled.hashCode()
        return result
    }

    override fun toString(): String {
        return ""
    }
}
