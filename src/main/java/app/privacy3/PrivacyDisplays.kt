package app.privacy3

/***
 * Data class for display customization of privacy
 */
data class PrivacyDisplays(
    val buttonAllCaps: Boolean = false
)
