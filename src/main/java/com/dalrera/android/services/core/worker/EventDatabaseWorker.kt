/*
 * Moves session and event work onto WorkManager: the companion builds one-time requests whose
 * input Data holds an action string plus a JSON or primitive payload, and doWork reads the action
 * back and calls the matching serviceCenter method. Events are written with Gson and
 * BundleTypeAdapterFactory, and read back with a factory created with false. WorkManager caps the
 * size of Data and build throws when the cap is exceeded, so event requests fall back to smaller
 * copies of the event. Event and start requests carry the caller's timestamp rather than the time
 * the work runs.
 */
package com.dalrera.android.services.core.worker

import org.slf4j.LoggerFactory

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters

import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Trigger
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory
import com.google.gson.GsonBuilder

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector

class EventDatabaseWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {

        private val LOG = LoggerFactory.getLogger(EventDatabaseWorker::class.java)

        fun createAddEventRequest(event: Event, timestamp: Long): OneTimeWorkRequest {

            // The first attempt serializes the whole event; any exception, such as the Data size
            // limit being exceeded, moves on to the truncated copy.
            val data = try {
                Data.Builder()
                    .putString("ss_bks_a", "com.dalrera.android.services.core.session.event.add")
                    .putString("ss_bkp_e",
                        GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory()).create().toJson(event))
                    .putLong("ss_bkl_evt_ts", timestamp)
                    .build()
            } catch (ex: Exception) {

                // retry with truncated key/value stores, then with a minimal event
                try {
                    // The copy keeps type, key and value. Only the three key/value stores are
                    // reduced, so a large value can still overflow and reach the last step.
                    val eventCopy = Event.newBuilder()
                        .type(event.type)
                        .key(event.key)
                        .value(event.value)
                        .let {
                            if (!event.kvStore.isEmpty()) {
                                // Example: a kvStore whose toString is 500 characters becomes a
                                // one-entry map from truncated to its first 100 characters, while
                                // an empty store is left unset in the copy.
                                it.kvStore(mapOf("truncated" to event.kvStore.toString().take(100)))
                            } else {
                                it
                            }
                        }
                        .let {
                            if (!event.anonymousKvStore.isEmpty()) {
                                it.anonymousKvStore(mapOf("truncated" to event.anonymousKvStore.toString().take(100)))
                            } else {
                                it
                            }
                        }
                        .let {
                            if (!event.verboseKvStore.isEmpty()) {
                                it.verboseKvStore(mapOf("truncated" to event.verboseKvStore.toString().take(100)))
                            } else {
                                it
                            }
                        }

                    Data.Builder()
                        .putString("ss_bks_a", "com.dalrera.android.services.core.session.event.add")
                        .putString("ss_bkp_e",
                            GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory()).create().toJson(eventCopy.build()))
                        .putLong("ss_bkl_evt_ts", timestamp)
                        .build()
                } catch (ex: Exception) {
                    // As a last resort the event has type kpi, key kpi_data_size, and no value or
                    // stores, while the original timestamp is kept. If this build throws too, the
                    // exception propagates out of createAddEventRequest.
                    val eventCopy = Event.newBuilder()
                        .type("kpi")
                        .key("kpi_data_size")

                    Data.Builder()
                        .putString("ss_bks_a", "com.dalrera.android.services.core.session.event.add")
                        .putString("ss_bkp_e",
                            GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory()).create().toJson(eventCopy.build()))
                        .putLong("ss_bkl_evt_ts", timestamp)
                        .build()
                }
            }

            return OneTimeWorkRequest.Builder(EventDatabaseWorker::class.java)
                .setInputData(data)
                .build()
        }

        /**
         * The trigger goes through plain Gson, without BundleTypeAdapterFactory, and is read back
         * the same way in doWork.
         */
        fun createStartSessionRequest(trigger: Trigger, isForeground: Boolean, timestamp: Long): OneTimeWorkRequest {
            val data = Data.Builder()
                    .putString("ss_bks_a", "com.dalrera.android.services.core.session.start")
                    .putString("ss_bkp_t",
                            GsonBuilder().create().toJson(trigger))
                    .putBoolean("ss_bkb_f", isForeground)
                    .putLong("ss_bkl_evt_ts", timestamp)
                    .build()

            return OneTimeWorkRequest.Builder(EventDatabaseWorker::class.java)
                    .setInputData(data)
                    .build()
        }

        fun createCloseSessionRequest(): OneTimeWorkRequest {
            val data = Data.Builder()
                    .putString("ss_bks_a", "com.dalrera.android.services.core.session.close")
                    .build()

            return OneTimeWorkRequest.Builder(EventDatabaseWorker::class.java)
                    .setInputData(data)
                    .build()
        }
    }

    override suspend fun doWork(): Result {

        // A request without an action string does nothing and still reports success.
        inputData.getString("ss_bks_a")?.let {

            try {

                when (it) {

                    "com.dalrera.android.services.core.session.event.add" -> {
                        val parcelableEvent = inputData.getString("ss_bkp_e")
                        val event = GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory(false)).create().fromJson<Event>(parcelableEvent, Event::class.java)
                        // The current time is used only when the timestamp key is absent, and
                        // requests built by this companion always set it.
                        val eventTimestamp = inputData.getLong("ss_bkl_evt_ts",
                                System.currentTimeMillis())
                        ServicesRepositoryInjector.requireInstance().serviceCenter.processEvent(event, eventTimestamp)
                    }

                    "com.dalrera.android.services.core.session.start" -> {
                        val parcelableTrigger = inputData.getString("ss_bkp_t")
                        val trigger = GsonBuilder().create().fromJson<Trigger>(parcelableTrigger, Trigger::class.java)
                        val eventTimestamp = inputData.getLong("ss_bkl_evt_ts",
                                System.currentTimeMillis())
                        val isForeground = inputData.getBoolean("ss_bkb_f", false)
                        ServicesRepositoryInjector.requireInstance().serviceCenter.startSession(isForeground, eventTimestamp)
                    }

                    "com.dalrera.android.services.core.session.close" -> {
                        // Close requests carry no payload, so this branch reads nothing beyond the
                        // action.
                        ServicesRepositoryInjector.requireInstance().serviceCenter.closeSession()
                    }
                }

            } catch (ex: Exception) {
                // failures are ignored, the work still succeeds
            }
        }
        // Unknown actions also fall through to success, so WorkManager does not reschedule this
        // work.
        return Result.success()
    }
}
