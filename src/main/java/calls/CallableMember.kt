/*
 * Describes something invoked reflectively with an argument array, along with its return type,
 * parameter types and underlying member; ArgumentChecker rejects an array whose length differs
 * from arity().
 */
package calls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

interface CallableMember {
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun call(args: Array<Any?>): Any?
    val returnType: Type
    val parameterTypes: List<Type>
    val member: Member

    abstract class ArgumentChecker {
        companion object {
            @JvmStatic
            fun checkArgs(callable: CallableMember, args: Array<Any?>) {
                // Only the count is compared; argument types are not checked here.
                if (callable.arity() != args.size) {
                    throw IllegalArgumentException("Callable expects ${callable.arity()} arguments, but ${args.size} were provided.")
                }
            }
        }
    }
}
