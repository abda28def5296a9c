/*
 * Exposes an enum's entries array as a read-only list. Lookups go straight to the slot at the
 * element's ordinal, with no scan, and an element counts as present only when that slot holds the
 * same instance.
 */
package util.enums

import java.io.Serializable

/**
 * List view over the entries of an enum class.
 */
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(),
    EnumEntries<T>,
    Serializable {

    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        // An index outside 0 until size is rejected before the array is read.
        AbstractList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun indexOf(element: T): Int {
        val index = element.ordinal
        // For an element with ordinal 2, this returns 2 only if entries[2] is that exact instance,
        // and otherwise returns -1.
        return if (entries.getOrNull(index) !== element) -1 else index
    }

    /**
     * An element can sit only at its ordinal, so its first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
