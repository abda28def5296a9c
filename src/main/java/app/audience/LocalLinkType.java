package app.audience;

public enum LocalLinkType {

    /**
     * A WiFi link.
     */
    WiFi("wifi"),

    /**
     * An ethernet link.
     */
    Ethernet("ethernet"),

    /**
     * No link available.
     */
    None("none");

    /**
     * Lower-case string per link; name() gives "WiFi" where this gives "wifi".
     */
    private final String value;

    LocalLinkType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
