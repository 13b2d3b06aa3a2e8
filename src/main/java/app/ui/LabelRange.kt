/*
 * Value holder for an int name, a from bound and an optional to bound, compared field by field.
 */
package app.ui

class LabelRange(val name: Int, val from: Int, val to: Int?) {

    override fun equals(p0: Any?): Boolean {
        var equal = false
        if (this !== p0) {
            if (p0 is LabelRange) {
                if (name == p0.name && from == p0.from && to == p0.to) {
                    equal = true
                }
            }
        } else {
            equal = true
        }
        return equal
    }

    override fun hashCode(): Int {
        // A null to adds 0, in line with equals, where a null to matches only another null.
        return n.J_2.a(from, name.hashCode() * 31, 31) + (to?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "L(name=" + name + ", from=" + from + ", to=" + to + ")"
    }
}
