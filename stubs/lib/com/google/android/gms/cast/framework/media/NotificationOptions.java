// Stand-in for com.google.android.gms.cast.framework.media.NotificationOptions (play-services-cast-framework,
// not served by Maven Central): the activity a tap on the media notification opens, and its icon.
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
    private String targetActivityClassName;
    private int smallIconDrawableResId;

    NotificationOptions() {}

    public String getTargetActivityClassName() { return targetActivityClassName; }

    public int getSmallIconDrawableResId() { return smallIconDrawableResId; }

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) { options.targetActivityClassName = className; return this; }

        public Builder setSmallIconDrawableResId(int resId) { options.smallIconDrawableResId = resId; return this; }

        public NotificationOptions build() { return options; }
    }
}
