package app.drm

/** Checks that the device can play protected streams (see app.drm2.DrmChecker). */
interface DrmSupport {

    /**
     * [initialCheckTimeout] bounds the capability query, in seconds; [reportError] lets a stored
     * failed result be returned again.
     */
    suspend fun checkDrmSupport(initialCheckTimeout: Long, reportError: Boolean): DrmCheckResult
}
