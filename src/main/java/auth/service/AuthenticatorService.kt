/*
 * Base Android service that hands the system the binder of an account authenticator built by a
 * subclass. The authenticator is created in onCreate, so onBind relies on the platform calling
 * onCreate first.
 */
package auth.service

import android.accounts.AbstractAccountAuthenticator
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import org.slf4j.LoggerFactory
import java.io.FileDescriptor

abstract class AuthenticatorService : Service() {
    private var mAuthenticator: AbstractAccountAuthenticator? = null
    /**
     * Returning null here makes every later bind yield no binder.
     */
    abstract fun createAuthenticator(): AbstractAccountAuthenticator?
    override fun onBind(intent: Intent): IBinder? {
        // Null is returned when no authenticator exists or it exposes no binder.
        if (mAuthenticator != null) {
            val iBinder = mAuthenticator!!.iBinder
            if (iBinder != null) {
                try {
                    // Dumps binder state to standard output; a RemoteException is swallowed so the
                    // binder is still returned.
                    iBinder.dump(FileDescriptor.out, null)
                } catch (ex: RemoteException) {
                }
                return iBinder
            }
        }
        return null
    }

    override fun onCreate() {
        mAuthenticator = createAuthenticator()
    }

    override fun onDestroy() {
        // Nothing todo
    }

    companion object {
        private val log = LoggerFactory.getLogger(AuthenticatorService::class.java)
    }

}
