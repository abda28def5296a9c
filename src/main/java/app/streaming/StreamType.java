/*
 * Seven content kinds, each carrying a string code from getValue that is the constant's name in
 * lowercase, for example LIVE gives "live".
 */
package app.streaming;

public enum StreamType {
    LIVE("live"),
    VOD("vod"),
    SVOD("svod"),
    REPLAY("replay"),
    EST("est"),
    NPVR("npvr"),
    RADIO("radio");

    private final String value;

    StreamType(String value) {
        this.value = value;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(StreamType.values());

    public final String getValue() {
        return value;
    }
}
