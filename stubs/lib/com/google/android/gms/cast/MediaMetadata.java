// Stand-in for com.google.android.gms.cast.MediaMetadata (play-services-cast, not served by Maven
// Central): the text fields and the images of a media, kept as given.
package com.google.android.gms.cast;

import android.os.Bundle;
import com.google.android.gms.common.images.WebImage;
import java.util.ArrayList;
import java.util.List;

/**
 * The media type defaults to generic; putString checks no key type in this stub, unlike the Cast
 * SDK, which throws IllegalArgumentException when a known key is given another type.
 */
public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mediaType;
    private final Bundle fields = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata() { this(MEDIA_TYPE_GENERIC); }

    public MediaMetadata(int mediaType) { this.mediaType = mediaType; }

    public int getMediaType() { return mediaType; }

    public void putString(String key, String value) { fields.putString(key, value); }

    public String getString(String key) { return fields.getString(key); }

    public boolean containsKey(String key) { return fields.containsKey(key); }

    public void addImage(WebImage image) { images.add(image); }

    public List<WebImage> getImages() { return images; }

    public boolean hasImages() { return !images.isEmpty(); }

    public void clearImages() { images.clear(); }
}
