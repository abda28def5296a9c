package app.channels

import app.live.LiveSessionDevice
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.live.ws.session.model.LiveSessionDeviceWsModel
import com.dalrera.android.tv.live.ws.session.model.LiveSessionError
import com.dalrera.android.tv.live.ws.session.model.LiveSessionErrorCode
import com.dalrera.android.tv.live.ws.session.model.LiveSessionErrorWsModel

internal object LiveSessionConverters {

    // LOGGER
    private val LOG = LoggerFactory.getLogger("LiveSessionConverters")

    /**
     * Converts an int value in seconds to an Long value in milliseconds.
     *
     * @receiver a seconds value between [0..+Int.MAX_VALUE]
     * @param default a default value in millis in case of value param is null or equals to <= 0
     *
     * @return value in millis second between [0..+Long.MAX_VALUE]
     */
    fun Int?.toMillis(default: Long = 0L): Long = if (this != null && this > 0) {
        // Multiplying by 1000L widens to Long first, so even Int.MAX_VALUE gives 2147483647000
        // without overflow. 30 gives 30000.
        this * 1000L
    } else {
        default
    }

    /**
     * The comparison ignores case, so "SUCCESS" counts. A null status is never a success.
     */
    val String?.isSuccess: Boolean
        get() = this?.equals("success", true) == true

    /**
     * @return a new LiveSessionDevice built from this model
     */
    fun LiveSessionDeviceWsModel.toDeviceInfo(): LiveSessionDevice {
        return LiveSessionDevice(
            nameDevice = this.nameDevice,
            device = this.device,
            app = this.app
        )
    }

    /**
     * @return a new LiveSessionError.SessionError built from this model
     */
    fun LiveSessionErrorWsModel.toSessionError(): LiveSessionError.SessionError {
        // Null devices become an empty list, so callers never see null there.
        return LiveSessionError.SessionError(
            returnCode = this.returnCode,
            ttlChannelScds = this.ttlChannelScds,
            waitingDelayScds = this.waitingDelayScds,
            errorCode = this.errorCode,
            errorMsg = this.errorMsg,
            devices = this.devices ?: listOf()
        )
    }

    /**
     * Matching is exact and case-sensitive. Null maps to NULL, while any other unlisted string,
     * lowercase "gsl001" included, maps to UNKNOWN.
     */
    fun String?.toErrorCode(): LiveSessionErrorCode {
        return if (this == null) {
            LiveSessionErrorCode.NULL
        } else if ("GSL001" == this) {
            LiveSessionErrorCode.GSL001
        } else if ("GSL002" == this) {
            LiveSessionErrorCode.GSL002
        } else if ("GSL003" == this) {
            LiveSessionErrorCode.GSL003
        } else if ("GSL004" == this) {
            LiveSessionErrorCode.GSL004
        } else if ("GSL005" == this) {
            LiveSessionErrorCode.GSL005
        } else if ("GSL006" == this) {
            LiveSessionErrorCode.GSL006
        } else if ("GSL099" == this) {
            LiveSessionErrorCode.GSL099
        } else {
            LiveSessionErrorCode.UNKNOWN
        }
    }
}
