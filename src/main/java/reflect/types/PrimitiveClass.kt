/*
 * Wraps a primitive Java class as a primitive type element without annotations, mapping it to a
 * primitive type by its class name.
 */
package reflect.types

import jvm.JvmPrimitive
import model.PrimitiveTypeElement
import primitives.PrimitiveType

class PrimitiveClass(private val reflectType: Class<*>) : ReflectType(), PrimitiveTypeElement {
    private var flag = false
    private val annotations: Collection<*> = emptyList<Any>()

    override fun isDeprecated(): Boolean {
        return this.flag
    }

    override fun getReflectType(): Class<*>{
        return this.reflectType
    }

    override fun getAnnotations(): Collection<*> {
        return this.annotations
    }

    /**
     * Void yields null; any other class is looked up by its name, such as "int" for Integer.TYPE.
     */
    override fun getType(): PrimitiveType? {
        if (getReflectType() == Void.TYPE) {
            return null
        }
        return JvmPrimitive.forName(getReflectType().name).getPrimitiveType()
    }
}
