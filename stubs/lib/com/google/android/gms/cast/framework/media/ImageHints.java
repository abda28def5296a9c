// Stand-in for com.google.android.gms.cast.framework.media.ImageHints (play-services-cast-framework,
// not served by Maven Central): what kind of image a Cast UI asks the ImagePicker for, and its size.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;
    private final int width;
    private final int height;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.width = widthInPixels;
        this.height = heightInPixels;
    }

    public int getType() { return type; }

    public int getWidthInPixels() { return width; }

    public int getHeightInPixels() { return height; }
}
