/*
 * Keeps accounts of one account type in the Android AccountManager and stores each password
 * encrypted with a SecureValueCodec whose key bytes come from the account's login. Writes use the
 * migration encryption tag from settings if it is set, then the default tag, then JSON at LVL_2;
 * setProvider keeps both tags current by observing two settings. Each password read goes through
 * MigratingReporter, which re-encrypts the password through updateAccount when the migration tag's
 * combined code is higher than the tag it was stored with. A single registered listener hears
 * about successful adds and deletes.
 */
package account.store

import account.AccountManager2
import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.config2.ConfigurationRepository
import app.crypto2.CipherUtil
import app.crypto2.CipherUtil.KeySource
import app.crypto2.SecureValueCodec
import app.crypto2.SecureValueCodec.EncryptionLevel
import app.crypto2.SecureValueCodec.EncryptionListener
import app.crypto2.SecureValueCodec.EncryptionTag
import app.crypto2.SecureValueCodec.EncryptionType
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.LoggerFactory
import services.Analytics
import app.base.ResourceIds
import settings.SettingsHost

/**
 * Account Manager - Android Account Service provider
 *
 */
class AccountManagerWrapper(
    private val context: Context,
    private val accountType: String
) : AccountManager2 {
    /**
     * The codec is built on the first getCipher call, after init has set the key file path.
     */
    private val cipher: Lazy<SecureValueCodec>
    private val accountManager: AccountManager
    /**
     * Only one listener is held; each addListener call replaces it, and passing null turns
     * notifications off.
     */
    private var listener: AccountManager2.AccountListener? = null

    private var settings: ConfigurationRepository? = null
    private var defaultEncryption: EncryptionTag? = null
    private var defaultEncryptionObserver: SettingsObserver? = null
    /**
     * Set only by the "encryptionMigration" setting; while null, needsMigration is always false
     * and no rewrites happen on read.
     */
    private var migrationEncryption: EncryptionTag? = null
    private var migrationObserver: SettingsObserver? = null

    /**
     * onResult does nothing here, so plain writes report nothing, while onError sends an explicit
     * analytics event carrying the tag's code string and the exception.
     */
    open class EncryptionReporter(private val context: Context) : EncryptionListener {
        @Throws(AccountManager2.AccountException::class)
        override fun onResult(encryption: EncryptionTag, passwordValue: String?) {
            // nothing
        }

        override fun onError(encryption: EncryptionTag, exception: Exception) {
            Analytics.getInstance().reportListener.onEvent(
                Event.newBuilder()
                    .type(context.getString(ResourceIds.encryptionEventType))
                    .key(context.getString(ResourceIds.encryptionErrorEventKey))
                    .setExplicitReport(true)
                    .value(encryption.getCodeString())
                    .addToKvStore(exception)
                    .build()
            )
        }
    }

    /**
     * Passed as the listener on decryption so that a successful read can re-save the password
     * under the current encryption.
     */
    class MigratingReporter(
        private val context: Context,
        private val accountManagerWrapperBaseImpl: AccountManagerWrapper,
        private val baseAccount: BaseAccount
    ) : EncryptionReporter(context) {
        @Throws(AccountManager2.AccountException::class)
        override fun onResult(encryption: EncryptionTag, passwordValue: String?) {
            Analytics.getInstance().reportListener.onEvent(
                Event.newBuilder()
                    .type(context.getString(ResourceIds.encryptionEventType))
                    .key(context.getString(ResourceIds.encryptionResultEventKey))
                    .setExplicitReport(true)
                    .value(encryption.getCodeString())
                    .build()
            )
            // Example: a migration tag with combinedCode 5 and a stored tag with 3 causes a
            // rewrite, and equal codes do not; updateAccount then picks the migration tag through
            // getEncryption.
            if (passwordValue != null && accountManagerWrapperBaseImpl.needsMigration(encryption)) {
                accountManagerWrapperBaseImpl.updateAccount(baseAccount, passwordValue)
            }
        }
    }

    init {
        cipher = lazy { SecureValueCodec(EncryptionLevel.LVL_1) }
        // The key file is placed in the no-backup directory and assigned on every construction,
        // before any encrypt or decrypt call.
        CipherUtil.appKeyFile = java.io.File(context.noBackupFilesDir, "account_cipher.key")
        accountManager = AccountManager.get(context)
    }

    private fun getCipher(): SecureValueCodec {
        return cipher.value
    }

    override fun addListener(listener: AccountManager2.AccountListener?) {
        this.listener = listener
    }

    override fun getAccounts(): List<BaseAccount> {
        ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
        // Gives an empty list when no accounts of this type exist; each entry keeps only the name
        // and the wrapper's account type.
        return accountManager.getAccountsByType(accountType).map {
            BaseAccount(it.name, accountType)
        }.toList()
    }

    /**
     * Returns true only when a migration tag is set and ranks strictly above the given tag by
     * combined code.
     */
    fun needsMigration(encryption: EncryptionTag): Boolean {
        return migrationEncryption?.run {
            combinedCode > encryption.combinedCode
        } ?: false
    }

    /**
     * The lookup throws AccountException for an unknown login, a stored null password (for example
     * after removeAccount) throws PasswordResetException, and a decrypt that returns null yields
     * an empty string.
     */
    override fun getPassword(account: BaseAccount): String {
        val internalAccount = findAccount2(account.login) ?: throw AccountManager2.AccountException()
        return accountManager.getPassword(
            toAccount(
                internalAccount.login
            )
        )?.let {
            // The key source comes from the login, so any change to the key derivation breaks
            // decryption of passwords that are already stored.
            getCipher().decrypt(
                account.login.keySourceOf(), it, listener = MigratingReporter(
                    context,
                    this,
                    internalAccount
                )
            ) ?: ""
        } ?: run {
            throw AccountManager2.PasswordResetException(account)
        }
    }

    override fun findAccount(login: String): BaseAccount {
        return findAccount2(login) ?: throw AccountManager2.AccountException()
    }

    /**
     * Does a linear search over all accounts of this type on every call, and returns null where
     * findAccount throws.
     */
    private fun findAccount2(login: String): BaseAccount? {
        return getAccounts().find { it.login == login }
    }

    @Throws(AccountManager2.AccountException::class)
    override fun updateAccount(baseAccount: BaseAccount, newPassword: String) {
        val internalAccount = findAccount2(baseAccount.login) ?: throw AccountManager2.AccountException()
        // Stores the encrypted password with the tag from getEncryption; encryption failures go to
        // analytics through EncryptionReporter.
        accountManager.setPassword(
            toAccount(internalAccount.login),
            getCipher().encrypt(internalAccount.login.keySourceOf(), newPassword, getEncryption(), listener = EncryptionReporter(context))
        )
    }

    // The migration encryption wins over the configured default one.
    private fun getEncryption(): EncryptionTag {
        return migrationEncryption
            ?: defaultEncryption ?: EncryptionTag(EncryptionType.JSON, EncryptionLevel.LVL_2)
    }

    /**
     * A login that already exists throws AddAccountAlreadyExistException before anything is
     * written.
     */
    @Throws(AccountManager2.AddAccountAlreadyExistException::class)
    override fun addAccount(login: String, password: String): BaseAccount {
        val account = toAccount(login)
        val userData = Bundle()

        findAccount2(login)?.also {
            throw AccountManager2.AddAccountAlreadyExistException(it)
        }

        // The password is encrypted before the account is created, so the stored value never
        // exists in plain form.
        if (accountManager.addAccountExplicitly(
                account, getCipher().encrypt(login.keySourceOf(), password, getEncryption(), listener = EncryptionReporter(context)), userData
            )
        ) {
            // After a successful add, the account is looked up again so the caller gets the same
            // form that getAccounts produces; if the lookup fails, GenericAccountException is
            // thrown.
            val addedAccount = try {
                findAccount(login)
            } catch (e: AccountManager2.AccountException) {
                throw AccountManager2.GenericAccountException(e)
            }

            listener?.onAccountAdded(accountType, login)
            return addedAccount
        } else {
            // roll back account creation if it entry has been created.
            accountManager.removeAccountExplicitly(account)
        }
        throw AccountManager2.GenericAccountException()
    }

    /**
     * An unknown login throws AccountException, and a failed platform removal throws
     * DeleteAccountException.
     */
    @Throws(AccountManager2.AccountException::class, AccountManager2.DeleteAccountException::class)
    override fun deleteAccount(login: String) {
        findAccount2(login)?.also {
            val account = toAccount(it.login)
            if (accountManager.removeAccountExplicitly(account)) {
                // The account is already gone at this point; a registered listener is notified.
                listener?.onAccountRemoved(accountType, login)
            } else {
                throw AccountManager2.DeleteAccountException("removeAccountExplicitly ($account) failure")
            }
        } ?: throw AccountManager2.AccountException()
    }

    /**
     * Keeps the account entry and clears only its password, so a later getPassword throws
     * PasswordResetException.
     */
    override fun removeAccount(baseAccount: BaseAccount) {
        findAccount2(baseAccount.login)?.also {
            accountManager.setPassword(toAccount(it.login), null)
        } ?: throw AccountManager2.AccountException()
    }

    /**
     * Previous observers are detached first, so a repeated call does not leave two observers
     * writing the same field.
     */
    override fun setProvider(accountCallback: SettingsHost) {
        defaultEncryptionObserver?.stopObserving()
        migrationObserver?.stopObserving()

        accountCallback.configurationRepository.also { settings ->
            settings.getSettingLiveData("defaultEncryption", null).also {
                defaultEncryptionObserver = object : SettingsObserver(it) {
                    override fun onChanged(value: String?) {
                        value?.also { oldValue ->
                            try {
                                // The setting holds an integer code; null, non-numeric or rejected
                                // values keep the previous tag unchanged.
                                defaultEncryption = EncryptionTag.fromCode(oldValue.toInt())
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                    }
                }.apply { observe() }
            }

            settings.getSettingLiveData("encryptionMigration", null).also {
                migrationObserver = object : SettingsObserver(it) {
                    override fun onChanged(value: String?) {
                        value?.also { oldValue ->
                            try {
                                // Same parsing as the default tag; once this is set, it overrides
                                // the default tag for all later writes.
                                migrationEncryption = EncryptionTag.fromCode(oldValue.toInt())
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                    }
                }.apply { observe() }
            }

            this.settings = settings
        }
    }

    override fun toString(): String {
        return ""
    }

    private fun toAccount(login: String): Account {
        return Account(login, accountType)
    }

    // Keeps the observed LiveData so the observer can be removed later.
    private abstract class SettingsObserver(
        private val liveData: LiveData<String?>
    ) : Observer<String?> {

        /**
         * observeForever must run on the main thread, so registration is posted to the main looper
         * and happens later, not during this call.
         */
        fun observe() {
            android.os.Handler(android.os.Looper.getMainLooper()).post { liveData.observeForever(this) }
        }

        fun stopObserving() {
            liveData.removeObserver(this)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AccountManagerWrapper::class.java)

        /**
         * Each read of key returns new bytes built from the login string with toByteArray's UTF-8
         * default, so the same login always produces the same key.
         */
        private fun String.keySourceOf(): KeySource {
            return object : KeySource {
                override val key: ByteArray
                    get() {
                        return this@keySourceOf.toByteArray()
                    }
            }
        }
    }
}
