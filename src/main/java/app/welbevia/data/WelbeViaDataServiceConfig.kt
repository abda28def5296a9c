package app.welbevia.data

/**
 * The in-app messages service's settings: the screens on which no message is shown.
 */
class WelbeViaDataServiceConfig(private val blockedScreens: List<String> = emptyList()) {
    fun blockedList(): List<String> = blockedScreens
}
