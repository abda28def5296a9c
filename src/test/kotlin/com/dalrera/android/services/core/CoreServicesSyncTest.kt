package com.dalrera.android.services.core

import android.app.Activity
import android.app.Application
import app.client.ServiceLocator
import app.crypto2.DeviceInfo2
import app.servicescore.DeviceSettingsProvider
import app.servicescore.StreamSettingsProvider
import com.dalrera.android.services.common.api.data.Identity
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.common.api.data.StatusAction
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app syncs with the core services when it comes to the foreground: its first started activity
 * sends the init call (which stores the remote configuration, the polls and the status asked of the
 * app) and the use call; a change of identities sends the update call.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreServicesSyncTest {

    @Before
    fun startServicesCore() = CoreTestEnv.start()

    @Test
    fun theAppSyncsAtStartAndOnForeground() {
        val injector = CoreTestEnv.injector
        val backend = CoreTestEnv.coreServices
        val deviceId = CoreTestEnv.io { DeviceInfo2.getDeviceId(CoreTestEnv.context) }!!
        val inits = backend.devices[deviceId]?.initCount ?: 0

        // Start: the first activity of the app starts; the device registers with the init call and
        // gets the remote configuration, polls and status.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        CoreTestEnv.await(what = "init call") { (backend.devices[deviceId]?.initCount ?: 0) > inits }
        assertEquals(CoreTestEnv.context.packageName, backend.devices.getValue(deviceId).appId)
        CoreTestEnv.await(what = "remote configuration") {
            CoreTestEnv.io { DeviceSettingsProvider.getSettings().getConfigValue("checkTimeRange", null) } == "1800"
        }
        // A key the back end did not send falls back to the caller's default.
        assertEquals("0", CoreTestEnv.io { injector.wsRepository.getConfigValue("missingKey", "0") })

        var poll: Poll? = null
        injector.wsRepository.pollLiveData.observeForever { poll = it }
        var status: Status? = null
        injector.wsRepository.status.observeForever { status = it }
        CoreTestEnv.await(what = "poll and status") { poll != null && status != null }
        assertEquals(5, poll!!.nps)
        assertEquals(12, poll!!.redirectToStore)
        // The app's version is below the latest one of the back end: an upgrade is recommended.
        assertEquals(StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED, status!!.action)
        assertEquals(3, status!!.count)

        // Update: a new identity of the user is sent to the back end.
        StreamSettingsProvider.getSettings().setIdentities(Identity(1, 2, "user-42", false, null))
        CoreTestEnv.await(what = "update call") {
            backend.devices[deviceId]?.identities?.getAsJsonArray("applicationIdentities")?.firstOrNull()
                ?.asJsonObject?.get("value")?.asString == "user-42"
        }
        val sent = backend.devices.getValue(deviceId).identities!!.getAsJsonArray("applicationIdentities")
        assertEquals(1, sent.size())
        assertEquals("LOGIN_SFR", sent[0].asJsonObject.get("type").asString)

        // Foreground: the app goes to the background and comes back; the use of the app by this
        // registered device is counted, and the device syncs again.
        val uses = backend.devices.getValue(deviceId).useCount
        val initsBefore = backend.devices.getValue(deviceId).initCount
        activity.pause().stop()
        activity.restart().resume()
        CoreTestEnv.await(what = "use call") { backend.devices.getValue(deviceId).useCount > uses }
        CoreTestEnv.await(what = "second init call") { backend.devices.getValue(deviceId).initCount > initsBefore }
    }

    @Test
    fun anUpdateOfTheAppStartsThePollCountsAgain() {
        val context = CoreTestEnv.context
        val store = ServiceLocator.getService(context)
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // An older version of the app was opened 7 times.
        store.putString("services.core", "application.version", "0.9")
        store.putInt("services.core", "activity.launch", 7)
        fun launches() = store.getInt("services.core", "activity.launch", -1)

        // The new version starts: its launches are counted from the start.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        CoreTestEnv.await(what = "launch count") { launches() != 7 }
        assertEquals(1, launches())
        assertEquals(version, store.getString("services.core", "application.version", null))

        // The same version comes back to the foreground: the launch is added.
        activity.pause().stop()
        activity.restart().resume()
        CoreTestEnv.await(what = "second launch") { launches() != 1 }
        assertEquals(2, launches())
    }
}
