/*
 * Converts media content to and from JSON with Gson, handling only the Gen8MediaContent type in
 * both directions.
 */
package app.core;

import com.dalrera.android.tv.v2.model.MediaContent;
import com.google.gson.Gson;
import com.welvelia.android.gen8.core.model.Gen8MediaContent;

public final class MediaContentJson {
    public static final int DEFAULT_SIZE = 8;
    public static final MediaContentJson INSTANCE = new MediaContentJson();
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(MediaContentJson.class);

    private MediaContentJson() {
    }

    public static String serialize(MediaContent content) {
        // Other MediaContent implementations are not serialized and give null.
        if (content instanceof Gen8MediaContent) {
            return new Gson().toJson(content);
        }
        return null;
    }

    public static MediaContent parseContent(String contentJson) {
        MediaContent mediaContent = null;
        try {
            // Input is always read as Gen8MediaContent; any exception from Gson leaves the result
            // null instead of propagating.
            mediaContent = new Gson().fromJson(contentJson, Gen8MediaContent.class);
        } catch (Exception e) {
            // unparsable json yields null
        }
        return mediaContent;
    }
}
