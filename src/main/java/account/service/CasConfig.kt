/*
 * Holds CAS and web-service settings for one flavor.
 */
package account.service

open class CasConfig(
    val flavorId: Int,
    val casVersion: String,
    val wsIdUrl: String?,
    val wsIdSecretKey: String?,
    val wsIdAppName: String
) {
    /**
     * Each URL getter returns null unless a subclass overrides it.
     */
    open val loginUrl: String?
        get() = null

    open val logoutUrl: String?
        get() = null

    open val serviceUrl: String?
        get() = null

    open val redirectUrl: String?
        get() = null
}
