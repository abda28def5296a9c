package tvi.repository

/**
 * Configuration of the TVI data service
 *
 * @param endpointTvi endpoint url of TVI
 * @param endPointTviOtp endpoint url of TVI OTP
 * @param partnerId the partner id for the backend
 * @param allowAdultContent true if adult content options are allowed
 */
data class TviDataServiceConfig(
    val endpointTvi: String,
    val endPointTviOtp: String,
    val partnerId: String,
    val allowAdultContent: Boolean = false
)
