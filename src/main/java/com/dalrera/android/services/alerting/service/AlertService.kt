/*
 * Routes alert work intents to a JobIntentService. dispatchWork first looks up a proxy service
 * through ServiceLookup and enqueues the intent to that class by name. Only when this returns
 * false does it enqueue to AlertService itself, whose onHandleWork comes from BaseAlertService.
 * Both paths use the same job id, baseJobId + 2.
 */
package com.dalrera.android.services.alerting.service

import alerting.ServiceLookup
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import core.AppContainer
import core.BaseDao2
import org.slf4j.LoggerFactory

open class AlertService : BaseAlertService() {

    companion object {
        private val logger = LoggerFactory.getLogger(AlertService::class.java)

        /**
         * Returns true once a service intent with a component class name is found, even if
         * enqueueWork then throws something other than ClassNotFoundException; that error is only
         * logged, so dispatchWork does not fall back.
         */
        private fun enqueueByClassName(context: Context, intent: Intent) : Boolean {
            var started = false
            ServiceLookup.findServiceIntent(context, BaseDao2.serviceLookupKey)?.let { lookUpIntent ->
                lookUpIntent.component?.className?.let { className ->
                    try {
                        // With a baseJobId of 1000, the job id is 1002, the same id
                        // enqueueToService uses.
                        JobIntentService.enqueueWork(
                            context,
                            Class.forName(className),
                            AppContainer.getInstance().getConfig().baseJobId + 2,
                            intent
                        )
                    } catch (e: ClassNotFoundException) {
                        // A class name that cannot be loaded returns false, so the caller enqueues
                        // to AlertService instead.
                        return false
                    } catch (e: Throwable) {
                        logger.error("Failed to enqueue alert work", e)
                    }
                    started = true
                }
            }
            return started
        }

        /**
         * Fallback path; if enqueueing throws, the error is logged and the work is dropped.
         */
        private fun enqueueToService(context: Context, intent: Intent) {
            try {
                JobIntentService.enqueueWork(
                    context,
                    AlertService::class.java,
                    AppContainer.getInstance().getConfig().baseJobId + 2,
                    intent
                )
            } catch (e: Throwable) {
                logger.error("Failed to enqueue alert work", e)
            }
        }

        fun dispatchWork(context: Context, work: Intent) {

            /**
             * Try to resolve a proxy service intent.
             * If it's found enqueue the work intent to it and then terminate
             * else enqueue it to this service
             */
            if(!enqueueByClassName(context, work)) {
                enqueueToService(context, work)
            }
        }
    }
}
