/*
 * Lists two offer kinds, VOD and PACK, with $ENTRIES caching them in declaration order.
 */
package app.offer.quality;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OfferType {
    VOD,
    PACK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
