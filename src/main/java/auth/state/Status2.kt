/*
 * Four singleton states sharing Outcome's name-based toString and hashCode.
 */
package auth.state

import androidx.compose.runtime.Immutable

@Immutable
sealed class Status2: Outcome() {
    object Idle : Status2()

    object Loading: Status2()


    object Ready: Status2()

    object Error : Status2()
}
