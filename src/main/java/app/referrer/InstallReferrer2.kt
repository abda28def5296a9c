/*
 * Keeps one process-wide InstallReferrerTracker built from a context and a callback. Callers get a
 * Builder from newBuilder, set both values and call build, which checks them and creates the
 * instance only on the first build. After that, getInstance returns the shared instance; before
 * any build it throws IllegalStateException.
 */
package app.referrer

import android.content.Context
import app.installreferrer.InstallReferrerTracker

class InstallReferrer2 private constructor(context: Context, callback: InstallReferrerCallback) {

  /**
   * Created once per instance from the builder's context and callback.
   */
  val client: InstallReferrerTracker = InstallReferrerTracker(context, callback)

  class Builder internal constructor() {

    var context: Context? = null
      private set

    var callback: InstallReferrerCallback? = null
      private set

    fun setContext(context: Context): Builder {
      this.context = context
      return this
    }

    fun setCallback(callback: InstallReferrerCallback): Builder {
      this.callback = callback
      return this
    }

    // Returns nothing, so the instance is read through getInstance. Each check throws
    // IllegalStateException with its message when that value was never set.
    fun build() {
      check(context != null) { "ContosoInstallReferrer.Builder - Context must not be null" }

      check(callback != null) { "ContosoInstallReferrer.Builder - InstallReferrerCallback must not be null" }

      initialize(this)
    }
  }

  companion object {

    /**
     * lateinit, so it must be written by initialize before it is read; getInstance checks this
     * first.
     */
    private lateinit var instance: InstallReferrer2

    fun getInstance(): InstallReferrer2 {
      check(::instance.isInitialized) { "ContosoInstallReferrer not initialized" }

      return instance
    }

    fun newBuilder(): Builder {
      return Builder()
    }

    // Only the first build creates the instance; later builds keep it.
    private fun initialize(builder: Builder) {
      if (!Companion::instance.isInitialized) {
        // The !! cannot throw here because build has already checked both values.
        instance = InstallReferrer2(builder.context!!, builder.callback!!)
      }
    }
  }
}
