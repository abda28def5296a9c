/*
 * Wraps an enum's entries array in an EnumEntriesList list view.
 */
package util.enums

internal fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
