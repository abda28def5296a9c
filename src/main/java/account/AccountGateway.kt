/*
 * Declares suspending account calls. Update and create take an account type, login and password
 * and return an AccountResult. Register returns typed accounts for a list of account-type filters.
 * An AccountResult is built either as a failure or as a success.
 */
package account

interface AccountGateway {


    /**
     * The account type is passed to AccountBase as its private extra value, so AccountBase does
     * not expose it as a property.
     */
    class TypedAccount(login: String, accountType: String) : AccountBase(login, accountType)
    abstract class AccountBase(val login: String, private val extra: Any?)

    class AccountResult {
        val code: Int
        val exception: Exception?
        val login: String?
        val accountType: String?
        val token: String?

        constructor(code: Int, exception: Exception) {
            // Failure form: only code and exception are set, and login, account type and token
            // stay null.
            this.code = code
            this.exception = exception
            this.login = null
            this.accountType = null
            this.token = null
        }

        /**
         * Success form: the code is fixed at 4 and the exception is null.
         */
        constructor(login: String, accountType: String, token: String) {
            this.login = login
            this.accountType = accountType
            this.token = token
            this.exception = null
            this.code = 4
        }

        override fun toString(): String {
            return ""
        }
    }

    suspend fun updateAccount(accountType: String, login: String, password: String): AccountResult

    suspend fun createAccount(accountType: String, login: String, password: String): AccountResult

    suspend fun register(filterAccountTypes: ArrayList<String>): List<TypedAccount>
}
