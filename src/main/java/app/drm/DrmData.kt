package app.drm

/**
 * Both drmProperties and notProvisionedException may be null; neither is required.
 */
internal data class DrmData(
    val name: String,
    val drmProperties: DrmInfo?,
    val notProvisionedException: Exception?
)
