package com.dalrera.android.tv.v2.model;

/**
 * The content a stream plays (a programme, a VOD title, a radio): its id and title, kept with the
 * stream and written with it when the stream is stored.
 */
public interface MediaContent extends java.io.Serializable {

    String getId();

    String getTitle();

    /** Whether another content is the same one for playback (each kind says which fields count). */
    boolean isSameMediaContentAs(MediaContent another);
}
