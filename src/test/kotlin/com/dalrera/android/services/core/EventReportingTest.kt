package com.dalrera.android.services.core

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.servicescore.CoreSettingsProvider
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.worker.EventDatabaseWorker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Analytics events become realtime tags: stored in the tag database and uploaded to the core
 * services. An event reported during the upload throttle waits for the upload worker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventReportingTest {

    @Before
    fun startServicesCore() = CoreTestEnv.start()

    private fun received(type: String, key: String) =
        CoreTestEnv.coreServices.tags.any { it.get("type")?.asString == type && it.get("key")?.asString == key }

    @Test
    fun eventsAreStoredAndUploadedAsTags() {
        // An event reported by the app is uploaded at once.
        CoreSettingsProvider.getSettings().onEvent(Event.newBuilder().type("lifecycle").key("launch").value("cold").build())
        CoreTestEnv.await(what = "first tag") { received("lifecycle", "launch") }
        val tag = CoreTestEnv.coreServices.tags.first { it.get("key")?.asString == "launch" }
        assertEquals("cold", tag.get("value").asString)
        assertEquals(CoreTestEnv.context.packageName, tag.get("sessionId").asString.substringBefore('-'))

        // An event queued through WorkManager is stored by the database worker; its upload falls
        // in the throttle window, so the upload worker sends it once the window has passed.
        val request = EventDatabaseWorker.createAddEventRequest(
            Event.newBuilder().type("player").key("play").build(),
            System.currentTimeMillis()
        )
        WorkManager.getInstance(CoreTestEnv.context).enqueue(request)
        CoreTestEnv.await(timeoutMs = 30_000, what = "second tag") {
            CoreTestEnv.networkUp()
            received("player", "play") }

        CoreTestEnv.await(what = "upload worker") {
            CoreTestEnv.networkUp()
            WorkManager.getInstance(CoreTestEnv.context)
                .getWorkInfosForUniqueWork("com.dalrera.android.services.core.upload.realtime").get()
                .any { it.state == WorkInfo.State.SUCCEEDED }
        }
        assertEquals(1, CoreTestEnv.coreServices.tags.count { it.get("key")?.asString == "play" })
    }

    @Test
    fun longValuesAreCutExceptPollAnswers() {
        val long = "x".repeat(300)
        CoreSettingsProvider.getSettings().onEvent(Event.newBuilder().type("search").key("query").value(long).build())
        CoreSettingsProvider.getSettings().onEvent(Event.newBuilder().type("polls_nps").key("comment").value(long).build())
        CoreTestEnv.await(timeoutMs = 30_000, what = "both tags") {
            CoreTestEnv.networkUp()
            received("search", "query") && received("polls_nps", "comment")
        }
        val tags = CoreTestEnv.coreServices.tags
        assertEquals(100, tags.last { it.get("key")?.asString == "query" }.get("value").asString.length)
        assertEquals(300, tags.last { it.get("key")?.asString == "comment" }.get("value").asString.length)
    }
}
