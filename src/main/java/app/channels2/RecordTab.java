/*
 * Enumerates two tab values, FAVORITES and RECORD_PICKER, with a cached entries list.
 */
package app.channels2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecordTab {
    FAVORITES,
    RECORD_PICKER;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
