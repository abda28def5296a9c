/*
 * Builds a UseAppRequest from the device section, created with its id flag set to true, and the
 * basic application info; call() simply delegates to the stateless companion builder.
 */
package app.init

import app.info.ApplicationInfo2
import app.info.DeviceInfo2
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import java.util.concurrent.Callable
import org.slf4j.LoggerFactory

/**
 * the main task that prepare the [UseAppRequest]
 */
internal class UseAppRequestCallable(
    private val mDeviceRepository: DeviceInfo2,
    private val mApplicationRepository: ApplicationInfo2
) : Callable<UseAppRequest> {

    companion object {
        private val LOG = LoggerFactory.getLogger(UseAppRequestCallable::class.java)

        private fun buildRequest(
            deviceRepository: DeviceInfo2,
            applicationRepository: ApplicationInfo2
        ) = UseAppRequest(deviceRepository.createDeviceWithId(true), applicationRepository.buildBasicInfo())
    }

    override fun call(): UseAppRequest {
        return buildRequest(mDeviceRepository, mApplicationRepository)
    }
}
