/*
 * Four DRM kinds, each carrying a short string code from getValue; for example, PLAYREADY gives
 * "PR" and CLEAR gives "CLEAR".
 */
package app.streaming;

public enum DrmType {
    WIDEVINE("WV"),
    PLAYREADY("PR"),
    WIDEVINE_CAS("WCAS"),
    CLEAR("CLEAR");

    private final String value;

    DrmType(String value) {
        this.value = value;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(DrmType.values());

    public final String getValue() {
        return value;
    }
}
