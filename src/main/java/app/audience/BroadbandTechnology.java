package app.audience;

/**
 * Describes the type of broadband technology that your broadband
 * operator offers.
 */
public enum BroadbandTechnology {

    /**
     * Fiber to the building: the fiber ends at a node in the building and
     * the homes in it share the connection from there.
     */
    FTTB("fttb"),

    /**
     * Type of technology that uses digital transmission to send higher data speeds
     * over existing copper telephone lines.
     */
    DSL("dsl"),

    /**
     * Fiber to the home.
     */
    FTTH("ftth"),

    /**
     * Default value when the technology is not known.
     */
    Undefined("undefined");

    /**
     * Lower-case string for each constant; use getValue(), not name(), whose case differs, e.g.
     * Undefined versus "undefined".
     */
    private final String value;

    BroadbandTechnology(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
