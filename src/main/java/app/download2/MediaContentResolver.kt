package app.download2

import com.dalrera.android.tv.v2.model.MediaContent

/**
 * Converts the media content of a downloaded stream to the text kept with the download, and back.
 */
interface MediaContentResolver {
    fun decode(json: String): MediaContent

    fun encode(content: MediaContent): String
}
