/*
 * Mutable record of one active message; only its id and name may be null.
 */
package inapp.messages


data class ActiveMessageFromInitialize(
    var id: String? = null,
    var name: String? = null,
    var area: RemoteStatusData,
    var eventsMap: Map<String, List<String>>,
    var parameters: List<String>
)
