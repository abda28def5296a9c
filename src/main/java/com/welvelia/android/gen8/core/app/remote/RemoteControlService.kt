/*
 * Lazily builds a single RemoteControlWrapper and returns that same instance on every later call
 * to createRemoteControlWrapper, so all callers share one wrapper.
 */
package com.welvelia.android.gen8.core.app.remote

import app.base.BaseApplication
import app.remotecontrol2.RemoteControlService2
import app.remotecontrol2.RemoteControlWrapper

/**
 * Service fournissant le [RemoteControlWrapper], créé au premier appel
 */

class RemoteControlService : RemoteControlService2() {

    private var remoteManager: RemoteControlWrapper? = null

    override fun createRemoteControlWrapper(): RemoteControlWrapper {
        if (remoteManager == null) {
            // The application must be a BaseApplication, or this cast throws ClassCastException.
            val baseApplication = application as BaseApplication
            remoteManager = RemoteControlWrapper(application,
                    baseApplication.sessionManager.observeStatus(false),
                    baseApplication.appId,
                    baseApplication.appVersion)
        }
        return remoteManager!!
    }
}
