package app.streaming;

public enum StreamType {
    /**
     * getValue yields a lowercase string. For example, REPLAY gives replay and NPVR gives npvr.
     */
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

    private static final im.a_2 ENTRIES = im.b_2.a(StreamType.values());

    public final String getValue() {
        return value;
    }
}
