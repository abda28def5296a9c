/*
 * Exposes a channel's ids, name, number and catchup, restart and record flags as serializable
 * MediaContent, whose id comes from contentId and whose title comes from channelName.
 */
package app.browse

import com.dalrera.android.tv.v2.model.MediaContent
import java.io.Serializable

class ChannelContent(
    val contentId: String,
    val serviceId: String,
    val epgId: String,
    val channelName: String,
    val channelNumber: Int,
    val isCatchup: Boolean,
    val isRestartable: Boolean,
    val isRecordable: Boolean
) : MediaContent, Serializable {

    private val mediaId: String = contentId
    private val mediaTitle: String = channelName

    override fun getId(): String = mediaId

    override fun getTitle(): String = mediaTitle

    /**
     * Matches only when both id and title agree, so two channels with the same id but different
     * names count as different.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean {
        return (another.id == this.id &&
                another.title == this.title)
    }

    override fun toString(): String {
        return ""
    }
}
