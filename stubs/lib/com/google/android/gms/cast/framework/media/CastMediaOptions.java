// Stand-in for com.google.android.gms.cast.framework.media.CastMediaOptions (play-services-cast-framework,
// not served by Maven Central): the image picker, notification and expanded controller of the media UI.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker imagePicker;
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    CastMediaOptions() {}

    public ImagePicker getImagePicker() { return imagePicker; }

    public NotificationOptions getNotificationOptions() { return notificationOptions; }

    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker picker) { options.imagePicker = picker; return this; }

        public Builder setNotificationOptions(NotificationOptions notification) { options.notificationOptions = notification; return this; }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        /**
         * Unlike the library, which builds a new object, this returns the builder's own instance,
         * so later setters change it.
         */
        public CastMediaOptions build() { return options; }
    }
}
