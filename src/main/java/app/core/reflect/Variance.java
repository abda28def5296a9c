/*
 * Three variance values that a type parameter reports, with a cached entries list.
 */
package app.core.reflect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Variance {
    INVARIANT,
    IN,
    OUT;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
