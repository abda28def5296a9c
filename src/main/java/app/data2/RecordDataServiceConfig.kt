/*
 * Immutable holder for client, device and endpoint identifiers, plus two flags that are off by
 * default.
 */
package app.data2

data class RecordDataServiceConfig(
    val app: String,
    val device: String,
    val endpointDaltevel: String,
    val wsUserAgent: String,
    val isAllowAdultContent: Boolean = false,
    val isReportXRIDHeader: Boolean = false
)
