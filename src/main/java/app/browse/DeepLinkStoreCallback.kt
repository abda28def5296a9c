package app.browse

/**
 * Finds the catalogue store a deep link names by its slugified name (DeepLink.parse), among the
 * stores the app holds: a replay store, or a VOD store. Null when none matches.
 */
interface DeepLinkStoreCallback {
    fun replayStoreId(slugifiedName: String): String?
    fun vodStoreId(slugifiedName: String): String?
}
