/*
 * Collects the elements of one descriptor in four parallel lists, where index i in each list
 * belongs to the same element, plus a set of names that rejects duplicates. addElement appends to
 * all four lists together, with no annotations and not optional, so the indexes stay aligned.
 */
package serial.descriptors

import kotlinx.serialization.descriptors.SerialDescriptor

public class DescriptorBuilder(@JvmField public val serialName: String) {
    @JvmField
    public val elementNames: ArrayList<String> = ArrayList()

    @JvmField
    public val elementNameSet: HashSet<String> = HashSet()

    @JvmField
    public val elementDescriptors: ArrayList<SerialDescriptor> = ArrayList()

    @JvmField
    public val elementAnnotations: ArrayList<List<Annotation>> = ArrayList()

    @JvmField
    public val elementOptionals: ArrayList<Boolean> = ArrayList()

    public fun addElement(
        elementName: String,
        descriptor: SerialDescriptor,
    ) {
        if (!elementNameSet.add(elementName))
            throw IllegalArgumentException("Element with name '$elementName' is already registered in $serialName")

        elementNames.add(elementName)
        elementDescriptors.add(descriptor)
        elementAnnotations.add(emptyList())
        elementOptionals.add(false)
    }
}
