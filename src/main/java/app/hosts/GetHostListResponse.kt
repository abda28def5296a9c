/*
 * Holds rsp stat and version; error is var, set later by parsing.
 */
package app.hosts

data class GetHostListResponse(
    val stat: String? = null,
    val version: String? = null,
    var error: GetHostListResponseError? = null
)
