/*
 * Carries the code and msg attributes of an err element.
 */
package app.hosts

data class GetHostListResponseError(
    val code: String?,
    val msg: String?
)
