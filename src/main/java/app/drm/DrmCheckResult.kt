/*
 * Pairs an overall DRM status with per-system details, empty by default.
 */
package app.drm

data class DrmCheckResult(
    val drmStatus: DrmStatus,
    val drmDataList: List<DrmData> = arrayListOf()
)
