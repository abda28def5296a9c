/*
 * A singleton that holds one encoded string literal. decodeString passes that literal to the
 * decode method inherited from CipherBase, and any failure becomes an empty string.
 */
package app.core.text;

import app.crypto2.CipherBase;

public final class StringTable extends CipherBase {
    public static final StringTable INSTANCE = new StringTable();

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(StringTable.class);
    public static final int ENTRY_COUNT = 8;

    private StringTable() {
    }

    /**
     * A rejected index and an exception thrown by decode reach the same handler, so a caller
     * cannot tell a bad index from a failed decode.
     */
    public final String decodeString(int i) {
        try {
            // only index 0 holds an entry; any other index yields ""
            if (i != 0) {
                throw new IllegalArgumentException();
            }
            return decode("2B5E9B5BEDBA66FD3FDBC14A72DB94CDFFA0E224716D0AC4EB1EEC95068704B6717954AC5DA5DF7E7A7F7F955B554220631EDE211C9A74887A");
        } catch (Exception e) {
            return "";
        }
    }
}
