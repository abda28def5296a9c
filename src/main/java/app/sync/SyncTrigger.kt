package app.sync

import app.push.PushChangeListener
import identity.IdentityChangeListener

/**
 * Changes after which the app data must be synced again with the core services.
 */
interface SyncTrigger : IdentityChangeListener, PushChangeListener
