package app.playback.qos;

/**
 * One colour band of a histogram: values from rangeMin to rangeMax are drawn with a bar whose top
 * and bottom take these colours.
 */
public class ValueThreshold {

    public long rangeMin;
    public long rangeMax;
    public int topColor;
    public int bottomColor;
}
