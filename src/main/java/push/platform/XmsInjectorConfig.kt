/*
 * Settings for XmsInjector: a platform selection policy and a remote-config dev-mode flag.
 */
package push.platform

data class XmsInjectorConfig(
    private val remoteConfigDevMode: Boolean,
    val platformPolicy: PlatformPolicy
) {
    /**
     * Platform selection policy
     */
    enum class PlatformPolicy {
        AUTO,
        FORCE_GMS,
        FORCE_HMS,
    }

    /**
     * Sets remoteConfigDevMode to false.
     */
    constructor(platformPolicy: PlatformPolicy) : this(
        remoteConfigDevMode = false,
        platformPolicy = platformPolicy
    )
}
