package app.drm

/** Outcome of the start-up DRM check: usable, not supported by the device, or failed (not provisioned, timeout). */
enum class DrmStatus {
    OK,
    NOT_SUPPORTED,
    FAILURE
}
