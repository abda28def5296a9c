/*
 * Converts a Radio into Cast metadata, a MediaStream or a media3 MediaItem. toMediaItem builds on
 * toMediaStream, so the item's URI, title and id come from that stream.
 */
package app.extension

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import app.base.ResourceIds
import app.radio.RadioMediaContent
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

/*
   Ce fichier regroupe les extensions permettant de convertir des chaines radios vers des
   MediaMetadata (Google Cast), un MediaStream ou un MediaItem (AndroidX player)
 */


fun Radio.toMediaMetadata(): MediaMetadata {
    // Cast metadata is typed as a music track, with the radio name as title and its logo as an
    // image.
    return MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).also {
        it.putString(MediaMetadata.KEY_TITLE, this.name)
        it.addImage(WebImage(Uri.parse(this.logoUrl)))
    }
}

/**
 * Converts a [com.dalrera.android.tv.radio.model.Radio] into a [com.dalrera.android.tv.v2.model.MediaStream]
 */
fun Radio.toMediaStream(): MediaStream {
    // Every radio stream is declared as unprotected DASH, whatever format the radio's own stream
    // has.
    return MediaStream.builder().withType(MediaStream.StreamType.RADIO)
        .withProtocol(MediaStream.StreamProtocol.DASH)
        .withProtection(MediaStream.StreamProtection.NONE)
        .withMediaContent(RadioMediaContent(this.id, this.name))
        .withUri(this.stream.url).build()
}


/**
 * Converts a [com.dalrera.android.tv.radio.model.Radio] into a [androidx.media3.common.MediaItem]
 */
fun Radio.toMediaItem(context: Context): MediaItem {
    // The artist line wraps the application name in the radio artist resource.
    val artist = context.getString(ResourceIds.radioArtist, context.getString(app.base.ResourceIds.appName))

    val mediaStream = this.toMediaStream()
    // The MediaStream rides along as the item's tag, and an empty id is used when the stream has
    // no media content.
    return MediaItem.Builder()
        .setMediaMetadata(
            androidx.media3.common.MediaMetadata.Builder()
                .setTitle(mediaStream.mediaContent?.title)
                .setArtworkUri(Uri.parse(this.logoUrl))
                .setArtist(artist)
                .build()
        ).setUri(mediaStream.streamUri)
        .setTag(mediaStream)
        .setMediaId(mediaStream.mediaContent?.id ?: "")
        .build()
}
