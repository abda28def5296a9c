/*
 * Base for elements that wrap a Java reflection Type: a factory picks the subclass, and equality,
 * hashing, text and annotation lookup go through the Type each subclass returns.
 */
package reflect.types

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import model.AnnotationElement
import model.TypeElement
import names.FqName

abstract class ReflectType : TypeElement {

    companion object {
        // Wraps a Java reflection type in the matching element class
        fun create(type: Type): ReflectType {
            // Primitive classes are tested before arrays; generic arrays and array classes share
            // one wrapper, and every remaining type, such as a plain class, falls to the last
            // branch.
            return if (type is Class<*> && type.isPrimitive) {
                PrimitiveClass(type)
            } else if (type is GenericArrayType || type is Class<*> && type.isArray) {
                RemoteStatusData(type)
            } else if (type is WildcardType) {
                ReflectWildcardType(type)
            } else {
                LandlineDao(type)
            }
        }
    }

    override fun findAnnotation(fqName: FqName): AnnotationElement? {
        for (annotation in getAnnotations())
            // Each annotation is cast to AnnotationElement; one without a class identifier never
            // matches.
            if ((annotation as AnnotationElement).getClassIdentifier()?.asFqName() == fqName)
                return annotation

        return null
    }

    override fun equals(other: Any?): Boolean {
        if (other is ReflectType && getReflectType() == other.getReflectType())
            return true

        return false
    }

    override fun hashCode(): Int {
        return getReflectType().hashCode()
    }

    override fun toString(): String {
        return javaClass.name + ": " + getReflectType()
    }

    protected abstract fun getReflectType(): Type
}
