package app.start

import android.media.MediaDrm
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * The host's Widevine module (Robolectric has none: MediaDrm's native calls answer nothing, so no
 * session opens): it supports Widevine and opens sessions, and its key request carries the
 * stream's init data (the presentation's pssh) as challenge, for the licence server that the app
 * names; it takes any licence and decrypts nothing. Named in robolectric.properties.
 */
@Implements(MediaDrm::class)
class ShadowMediaDrm {

    private var sessions = 0

    @Implementation
    protected fun openSessionNative(level: Int): ByteArray = byteArrayOf((++sessions).toByte())

    @Implementation
    protected fun getKeyRequestNative(scope: ByteArray?, init: ByteArray?, mimeType: String?, keyType: Int, optional: HashMap<String, String>?): MediaDrm.KeyRequest =
        ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also { request ->
            ReflectionHelpers.setField(request, "mData", init ?: ByteArray(0))
            ReflectionHelpers.setField(request, "mDefaultUrl", "")
            ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }

    /** Only the module's version is known; the other properties read as unknown. */
    @Implementation
    fun getPropertyString(name: String): String? = if (name == "version") "18.0.0" else null

    companion object {
        @Implementation
        @JvmStatic
        protected fun isCryptoSchemeSupportedNative(uuid: ByteArray, mimeType: String?, level: Int): Boolean = true
    }
}
