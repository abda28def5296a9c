/*
 * Receives token and account events and relays each one to the listeners registered here, which
 * are held through soft references. Token events go to the entries in loginListeners. Account
 * events go to the entries in accountListeners, which addAccountListener fills under a lock on
 * that list. Account dispatch loops over a copy of the list taken under the same lock. Any entry
 * whose referent has been collected is skipped in every dispatch loop.
 */
package app.auth2

import account.AccountManager2
import account.TokenProvider
import java.lang.ref.SoftReference
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AuthEventDispatcher : TokenProvider.TokenListener, AccountManager2.AccountListener {
   /**
    * Soft references let the garbage collector reclaim listeners held nowhere else. Cleared
    * entries are never removed, only passed over.
    */
   private val accountListeners = ArrayList<SoftReference<AccountManager2.AccountListener>>()
   private val loginListeners = ArrayList<SoftReference<TokenProvider.TokenListener>>()

   // Failures thrown by individual listeners are ignored so the rest still get notified.
   override fun onError(login: String, exception: Exception) {
      for (ref in loginListeners) {
         val tokenListener = ref.get()
         if (tokenListener != null)
            try {
               tokenListener.onError(login, exception)
            } catch (ignore: Throwable) {}
      }
   }

   override fun onComplete(login: String) {
      for (ref in loginListeners) {
         val tokenListener = ref.get()
         if (tokenListener != null)
            try {
               tokenListener.onComplete(login)
            } catch (ignore: Throwable) {}
      }
   }

   override fun onAccountAdded(accountType: String, login: String) {
      // Because the loop runs over a copy, a listener can call addAccountListener from its
      // callback without changing the list being looped over.
      for (ref in synchronized(accountListeners) { accountListeners.toList() }) {
         val accountListener = ref.get()
         if (accountListener != null)
            try {
               accountListener.onAccountAdded(accountType, login)
            } catch (ignore: Throwable) {}
      }
   }

   override fun onLogin(login: String, token: String) {
      for (ref in loginListeners) {
         val tokenListener = ref.get()
         if (tokenListener != null)
            try {
               tokenListener.onLogin(login, token)
            } catch (ignore: Throwable) {}
      }
   }

   override fun onAccountRemoved(accountType: String, login: String) {
      for (ref in synchronized(accountListeners) { accountListeners.toList() }) {
         val accountListener = ref.get()
         if (accountListener != null)
            try {
               accountListener.onAccountRemoved(accountType, login)
            } catch (ignore: Throwable) {}
      }
   }

   fun addAccountListener(accountListener: AccountManager2.AccountListener) {
      synchronized(accountListeners) {
         // The check compares by identity, so adding the same object again keeps a single entry. A
         // cleared reference never matches.
         for (ref in accountListeners) {
            if (ref.get() === accountListener)
               return
         }
         accountListeners.add(SoftReference(accountListener))
      }
   }

   companion object {
      private val log: Logger = LoggerFactory.getLogger(AuthEventDispatcher::class.java)
   }
}
