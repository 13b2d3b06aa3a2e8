/*
 * Read-only list over an enum's constants that expects each constant to sit at its own ordinal, so
 * lookups check a single slot.
 */
package enums

import java.io.Serializable

class EnumEntries<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntriesBase, Serializable {
    override val size: Int get() = entries.size

    // Entries are stored by ordinal, so only the slot at the element's ordinal needs checking.
    override fun contains(element: E): Boolean = element.ordinal.takeIf { it >= 0 && it < entries.size }?.let { entries[it] ===  element } ?: false
    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }
    /**
     * Returns the ordinal when that slot holds this exact constant, else -1.
     */
    override fun indexOf(element: E): Int = element.ordinal.takeIf { it >= 0 && it < entries.size }?.let { if (entries[it] ===  element) it else -1 } ?: -1
    /**
     * Each constant appears once, so the first and last index match.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
}
