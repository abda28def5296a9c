/*
 * Two purchase modes, RENT and PURCHASE; getEntries hands out one EnumEntries list built once at
 * class load.
 */
package app.offer.quality;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PurchaseMode {
    RENT,
    PURCHASE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
