/*
 * Sealed account-state hierarchy: two singleton unhandled states and three extensible abstract
 * bases.
 */
package app.account

internal sealed class AccountState {

    data object AccountNotHandled : AccountState() {
        override fun toString(): String {
            return "AccountNotHandled"
        }
    }

    data object MbAccountNotHandled : AccountState() {
        override fun toString(): String {
            return "MbAccountNotHandled"
        }
    }

    /**
     * Only direct subclasses are sealed; these bases accept subclasses declared elsewhere.
     */
    abstract class AccountStateGroup : AccountState()

    abstract class AccountStateFamily : AccountState()

    abstract class AccountStateKind : AccountState()
}
