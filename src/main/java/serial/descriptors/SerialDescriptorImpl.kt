/*
 * Freezes a DescriptorBuilder into a descriptor. The builder's lists are copied into arrays at
 * construction, and every per-index getter reads those arrays, so later changes to the builder are
 * not seen. Lookups by name go through a map built from the name array. The hash code is computed
 * once, on first use.
 */
package serial.descriptors

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import serial.internal.ElementNameSource
import serial.internal.compact
import serial.internal.hashCodeImpl

public class SerialDescriptorImpl(
    serialName: String,
    public val serialKind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: DescriptorBuilder,
) : SerialDescriptor, ElementNameSource {

    override val serialName: String = serialName

    @JvmField
    public val elementNameSet: HashSet<String> = builder.elementNames.toHashSet()

    override val kind: SerialKind
        get() = serialKind

    override val isNullable: Boolean
        get() = false

    override val isInline: Boolean
        get() = false

    override val annotations: List<Annotation>
        get() = emptyList()

    @JvmField
    public val elementNames: Array<String> = builder.elementNames.toTypedArray()

    /**
     * index must lie in 0 until the number of builder elements, or the array read throws.
     */
    override fun getElementName(index: Int): String = elementNames[index]

    @JvmField
    public val elementDescriptors: Array<SerialDescriptor> =
        builder.elementDescriptors.compact()

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    @JvmField
    public val elementAnnotations: Array<List<Annotation>> =
        builder.elementAnnotations.toTypedArray()

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    @JvmField
    public val elementOptionals: BooleanArray = builder.elementOptionals.toBooleanArray()

    override fun isElementOptional(index: Int): Boolean = elementOptionals[index]

    /**
     * Maps each name to its position, e.g. names [a, b] give {a=0, b=1}; the builder's duplicate
     * check keeps each name to one index.
     */
    @JvmField
    public val elementIndexMap: Map<String, Int> =
        elementNames.withIndex().map { (index, name) -> name to index }.toMap()

    // -3 marks a name that is not an element of this descriptor.
    override fun getElementIndex(name: String): Int = elementIndexMap[name] ?: -3

    @JvmField
    public val typeParameterDescriptors: Array<SerialDescriptor> = typeParameters.compact()

    /**
     * Computed only on the first hashCode call and reused afterwards.
     */
    @JvmField
    public val hashCodeLazy: Lazy<Int> = lazy { hashCodeImpl(typeParameterDescriptors) }

    override fun getElementNames(): Set<String> = elementNameSet

    /**
     * Two descriptors are equal when their serial names, type parameters, element count, and each
     * element descriptor's serial name and kind all match; element names, annotations and optional
     * flags are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptorImpl) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        for (index in 0 until elementsCount) {
            if (elementDescriptors[index].serialName != other.getElementDescriptor(index).serialName)
                return false
            if (elementDescriptors[index].kind != other.getElementDescriptor(index).kind)
                return false
        }
        return true
    }

    override fun hashCode(): Int = hashCodeLazy.value

    /**
     * For Foo with elements a of kotlin.Int and b of kotlin.String this gives Foo(a: kotlin.Int,
     * b: kotlin.String).
     */
    override fun toString(): String =
        (0 until elementsCount).joinToString(", ", "$serialName(", ")") { index: Int ->
            "${getElementName(index)}: ${getElementDescriptor(index).serialName}"
        }
}
