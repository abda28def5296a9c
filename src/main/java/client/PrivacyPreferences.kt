package client

import android.content.Context
import app.client.ServiceLocator
import app.config2.KeyValueStore

/**
 * The app's settings store, where the privacy service keeps its own values (store "privacy": when
 * each session's consents were last asked, whether a session's user may give consents).
 */
fun Context.privacySharedPreferences(): KeyValueStore = ServiceLocator.getService(this)
