package account.store

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import app.client.ClientConfig
import app.executor.AppExecutors
import com.dalrera.android.services.account.api.data.BaseAccount
import com.welvelia.android.gen8.sfr.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import services.Analytics
import java.util.concurrent.Executors

/**
 * The password of a signed-in account, as the accounts library keeps it in the system account
 * store: written encrypted (never as typed), read back as typed, and bound to its own login.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountPasswordStoreTest {

    private val context: Application get() = RuntimeEnvironment.getApplication()
    private val accountType: String get() = context.getString(R.string.account_type_sfr)

    @Before
    fun buildAccountsLibrary() {
        // The accounts library as the application builds it (its store reports to it).
        val io = Executors.newSingleThreadExecutor()
        val settings = ClientConfig.builder()
            .setContext(context)
            .setAppExecutors(object : AppExecutors {
                override fun getDiskIO() = io
                override fun getNetworkIO() = io
            })
            .setXmsInjector(XmsInjector(context, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.AUTO)))
            .build()
        Analytics.newBuilder().setApplicationSettings(settings).build()
    }

    @Test
    fun thePasswordIsStoredEncryptedAndReadBackForItsLoginOnly() {
        val store = AccountManagerWrapper(context, accountType)
        store.addAccount("alice@example.test", "Sunny-Day-42")

        val system = AccountManager.get(context)
        val stored = system.getPassword(Account("alice@example.test", accountType))
        assertFalse(stored.contains("Sunny-Day-42"))
        assertEquals(2, JSONObject(stored).getInt("v"))

        // Read back as typed, also by a store built later (the app's key is kept).
        assertEquals("Sunny-Day-42", store.getPassword(BaseAccount("alice@example.test", accountType)))
        assertEquals("Sunny-Day-42", AccountManagerWrapper(context, accountType).getPassword(BaseAccount("alice@example.test", accountType)))

        // The same stored value under another login does not give the password.
        store.addAccount("bob@example.test", "other")
        system.setPassword(Account("bob@example.test", accountType), stored)
        assertNotEquals("Sunny-Day-42", store.getPassword(BaseAccount("bob@example.test", accountType)))

        // A new password replaces the old one, encrypted too.
        store.updateAccount(BaseAccount("alice@example.test", accountType), "Rainy-Night-7")
        assertFalse(system.getPassword(Account("alice@example.test", accountType)).contains("Rainy-Night-7"))
        assertEquals("Rainy-Night-7", store.getPassword(BaseAccount("alice@example.test", accountType)))
    }
}
