/*
 * Sends the use-app call: it checks that the required ids are present, makes a synchronous
 * Retrofit call with Basic credentials and the application id, version name and device id, then
 * reports an Event. No database writes happen here.
 */
package app.init

import android.content.Context
import app.servicescore.CoreSettingsProvider
import app.servicescore.LocalizedLabels
import app.servicescore.StringResources
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import com.dalrera.android.services.core.remote.api.SunUseAppService
import java.io.IOException
import okhttp3.Credentials
import org.slf4j.LoggerFactory
import retrofit2.Retrofit

/**
 * A [Runnable] task that handle the application use api call
 */
internal class UseAppTask(
    private val context: Context,
    private val retrofit: Retrofit,
    private val securityToken: LocalizedLabels,
    private val useAppRequest: UseAppRequest
) : Runnable {

    companion object {
        private val LOG = LoggerFactory.getLogger(UseAppTask::class.java)
    }

    override fun run() {
        // If any of the three values is null, the task returns without a call or an event. This
        // guard is also what makes the !! assertions below hold.
        if (useAppRequest.application.id == null || useAppRequest.application.versionName == null || useAppRequest.device.id == null) {
            return
        }

        try {
            val result = retrofit
                .create(SunUseAppService::class.java)
                .fetchUseApp(
                    Credentials.basic(
                        securityToken.title,
                        securityToken.description
                    ),
                    useAppRequest.application.id!!,
                    useAppRequest.application.versionName!!,
                    useAppRequest.device.id!!
                ).execute()

            // Only the status decides the event: keyWs 0 for success, 1 for any unsuccessful HTTP
            // code. The response body is never read.
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder().typeWs(
                    context.getString(StringResources.useAppWsType)
                ).keyWs(
                    if (result.isSuccessful) {
                        0
                    } else {
                        1
                    }
                ).build()
            )

        } catch (e: IOException) {
            // Only IOException is caught here, so other exceptions propagate to the executor
            // running this task.
            LOG.error("Use app call failed", e)
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder().typeWs(
                    context.getString(StringResources.useAppWsType)
                ).keyWs(1).build()
            )
        }
    }
}
