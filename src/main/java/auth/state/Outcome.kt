/*
 * Sealed result type whose text and hash come from the runtime class name.
 */
package auth.state

import androidx.compose.runtime.Immutable

@Immutable
sealed class Outcome {
    object Success : Outcome()
    object Failure : Outcome()

    /**
     * Name-based hash, so instances with the same class name hash alike.
     */
    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String = this::class.simpleName!!
}
