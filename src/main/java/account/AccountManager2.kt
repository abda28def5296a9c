/*
 * Declares synchronous account management over BaseAccount: lookup, reading passwords, listing,
 * adding, removing, deleting by login and changing passwords. It also takes a settings provider
 * and listeners that are told when accounts are added or removed. Failures are reported through
 * the nested exception types.
 */
package account

import com.dalrera.android.services.account.api.data.BaseAccount
import settings.SettingsHost

interface AccountManager2 {
    fun findAccount(login: String): BaseAccount

    fun getPassword(account: BaseAccount): String

    fun getAccounts(): List<BaseAccount>

    /**
     * A login that already exists is reported by AddAccountAlreadyExistException, which holds the
     * existing account privately.
     */
    @Throws(AddAccountAlreadyExistException::class)
    fun addAccount(login: String, password: String): BaseAccount?

    fun removeAccount(account: BaseAccount)

    /**
     * Deletion goes by login, while removeAccount takes a BaseAccount.
     */
    @Throws(AccountException::class, DeleteAccountException::class)
    fun deleteAccount(login: String)

    @Throws(AccountException::class)
    fun updateAccount(account: BaseAccount, newPassword: String)

    fun setProvider(provider: SettingsHost)

    fun addListener(listener: AccountListener?)

    /**
     * Callbacks get the account type and login, not the BaseAccount itself.
     */
    interface AccountListener {
        fun onAccountAdded(accountType: String, login: String)
        fun onAccountRemoved(accountType: String, login: String)
    }

    @SuppressWarnings("WeakerAccess")
    class AccountException : Exception()

    @SuppressWarnings("WeakerAccess")
    class GenericAccountException : Exception {
        constructor() : super()
        constructor(cause: Throwable?) : super(cause)
    }

    @SuppressWarnings("WeakerAccess")
    data class AddAccountAlreadyExistException(private val existingAccount: BaseAccount) :
        Exception()

    @SuppressWarnings("WeakerAccess")
    data class PasswordResetException(private val resetAccount: BaseAccount) : Exception()

    @SuppressWarnings("WeakerAccess")
    data class DeleteAccountException(private val msg: String?) : Exception(msg)
}
