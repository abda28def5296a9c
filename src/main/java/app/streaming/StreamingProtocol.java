package app.streaming;

public enum StreamingProtocol {
    /**
     * Each value string matches its constant name. For example, HLS gives HLS.
     */
    DASH("DASH"),
    HLS("HLS"),
    RTP("RTP");

    private final String value;

    StreamingProtocol(String value) {
        this.value = value;
    }

    private static final im.a_2 ENTRIES = im.b_2.a(StreamingProtocol.values());

    public final String getValue() {
        return value;
    }
}
