/*
 * Per-system DRM entry holding its name, optional properties and optional not-provisioned error.
 */
package app.drm

data class DrmData(
    val name: String,
    val drmProperties: DrmInfo?,
    val notProvisionedException: Exception?
)
