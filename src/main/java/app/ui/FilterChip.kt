/*
 * Value type for a filter chip whose equality and hashing both cover key, label and dot.
 */
package app.ui

import androidx.compose.ui.graphics.Color

class FilterChip(val key: String, val label: String, val dot: Color?) {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is FilterChip) {
                if (key != other.key) return false
                if (label != other.label) return false
                if (dot != other.dot) return false
                return true
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Computed as (key·31 + label)·31 + dot, with a null dot adding 0, so chips equal under
        // equals hash alike.
        return (if (dot == null) 0 else dot.hashCode()) + (key.hashCode() * 31 + label.hashCode()) * 31
    }

    override fun toString(): String {
        return "F(key=" + key + ", label=" + label + ", dot=" + dot + ")"
    }
}
