/*
 * Three protocols whose getValue string equals the constant's name, so DASH returns "DASH", HLS
 * "HLS", RTP "RTP".
 */
package app.streaming;

public enum StreamingProtocol {
    DASH("DASH"),
    HLS("HLS"),
    RTP("RTP");

    private final String value;

    StreamingProtocol(String value) {
        this.value = value;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(StreamingProtocol.values());

    public final String getValue() {
        return value;
    }
}
