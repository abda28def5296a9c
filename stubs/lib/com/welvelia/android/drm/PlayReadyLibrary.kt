package com.welvelia.android.drm

import java.io.File

/**
 * Stand-in for the native PlayReady library, which is not available here. It behaves as on a device
 * without PlayReady support: initialisation fails with CANNOT_INITIALIZE_LIBRARY, the library never
 * reports itself initialised, and a licence session cannot be opened.
 */
object PlayReadyLibrary {

    enum class PlayReadyErrorType {
        CANNOT_INITIALIZE_LIBRARY,
        CANNOT_EXECUTE_LICENSE_REQUEST,
        CANNOT_RELEASE_LIBRARY
    }

    class PlayReadyException(val type: PlayReadyErrorType) : Exception(type.name)

    @JvmStatic
    fun isInitialized(): Boolean = false

    @JvmStatic
    @Throws(PlayReadyException::class)
    fun initPlayReadyLibrarySync(directory: File, firstInstantiation: Boolean) {
        throw PlayReadyException(PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY)
    }

    @JvmStatic
    @Throws(PlayReadyException::class)
    fun releasePlayReadyLibrarySync(directory: File) {
    }

    @JvmStatic
    @Throws(PlayReadyException::class)
    fun openSessionSync(client: Any?, challenge: ByteArray?, customData: String?, persistent: Boolean): ByteArray {
        throw PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST)
    }
}
