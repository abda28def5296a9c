/*
 * Carries the endpoint, user agent and header flag given to RadioRepository.
 */
package daltevel.radio.data

data class DaltevelRadioDataServiceConfig(
    val endpointDaltevel: String,
    val wsUserAgent: String,
    val reportXRIDHeader: Boolean = false
)
