/*
 * Starts a MediaItem builder from a MediaStream. It sets the URI, the title metadata, the stream
 * itself as tag, and the content id as media id, which is empty when absent.
 */
package player

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.dalrera.android.tv.v2.model.MediaStream

fun MediaStream.toMediaItem(): MediaItem.Builder {
    return MediaItem.Builder()
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(mediaContent?.title)
                .build()
        )
        .setUri(streamUri)
        .setTag(this)
        .setMediaId(mediaContent?.id ?: "")
}
