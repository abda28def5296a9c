package app.extension

import com.dalrera.android.tv.gen8.model.Gen8Stream

private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("Gen8StreamExtension")

/**
 *    Vérifie si le flux est une vidéo DASH ou MP4 en clair, avec une url non vide.
 */
fun Gen8Stream.isClearStreamSupported(): Boolean {

    // Format and DRM are compared ignoring case, so "DASH" or "Clear" also pass. All three checks
    // must hold.
    if (!format.equals("dash", true) && !format.equals("mp4", true)) {
        return false
    }
    if (url.isEmpty()) {
        return false
    }
    if (!drm.equals("CLEAR", true)) {
        return false
    }
    return true
}
