package app.drm

/**
 * DRM system label, with the Widevine security level
 */
enum class DrmSecurityLevel(private val label: String) {
    PLAYREADY("PR"),
    WIDEVINE_LEVEL1("WVL1"),
    WIDEVINE_LEVEL3("WVL3"),
    UNKNOWN("UNKNOWN");

    /**
     * Prints the short label, so WIDEVINE_LEVEL1 shows as "WVL1" rather than its name.
     */
    override fun toString() : String {
        return label;
    }

    companion object {
        // Maps a Widevine security level value ("L1" / "L3") to its entry, UNKNOWN otherwise
        fun fromSecurityLevel(level : String?) : DrmSecurityLevel {
            // Matching is exact and case-sensitive; null or "l1" yields UNKNOWN, and PLAYREADY is
            // never returned.
            return if( level == DRM_SECURITY_LEVEL_L1 ) {
                WIDEVINE_LEVEL1
            } else if( level == DRM_SECURITY_LEVEL_L3 ) {
                WIDEVINE_LEVEL3
            } else {
                UNKNOWN
            }
        }
        const val DRM_SECURITY_LEVEL_L1 = "L1"
        const val DRM_SECURITY_LEVEL_L3 = "L3"
    }
}
