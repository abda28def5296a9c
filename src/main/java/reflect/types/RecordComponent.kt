/*
 * Adapts a record component, held as an untyped object, to a member element whose member is the
 * component's accessor and whose type is built from the component's type.
 */
package reflect.types

import java.lang.reflect.Member
import model.RecordComponentElement
import model.TypeElement

class RecordComponent(private val recordComponent: Any) :
    ReflectMember(), RecordComponentElement {

    override fun getMember(): Member {
        // Both lookups go through RecordSupport on every call, and a null result becomes
        // NoSuchMethodError.
        val accessor = RecordSupport.findAccessor(recordComponent)
        if (accessor == null) throw NoSuchMethodError("Can't find `getAccessor` method")
        return accessor
    }

    override fun isVararg(): Boolean {
        return false
    }

    override val type: TypeElement
        get() {
            val type = RecordSupport.findType(recordComponent) ?: throw NoSuchMethodError("Can't find `getType` method")
            return LandlineDao(type)
        }
}
