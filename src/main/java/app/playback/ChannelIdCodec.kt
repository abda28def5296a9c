package app.playback

import app.core.MediaContentJson
import app.download2.MediaContentResolver
import com.dalrera.android.tv.v2.model.MediaContent

/** Converts media content to and from its string form. */
class ChannelIdCodec : MediaContentResolver {
    /**
     * Both directions go through MediaContentJson, so stored strings follow its format.
     */
    override fun decode(json: String): MediaContent = MediaContentJson.parseContent(json)
    override fun encode(content: MediaContent): String = MediaContentJson.serialize(content)
}
