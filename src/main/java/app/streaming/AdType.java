/*
 * Two ad categories, each carrying an int code from getValue: AD gives 0 and OTHER gives 1.
 */
package app.streaming;

public enum AdType {
    AD(0),
    OTHER(1);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(AdType.values());

    public final int getValue() {
        return value;
    }
}
