package inapp.messages

import inapp.messages.RemoteStatusData as Area

/**
 * id and name may be null; area, eventsMap and parameters must always be supplied.
 */
data class ActiveMessageFromInitialize(
    var id: String? = null,
    var name: String? = null,
    var area: Area,
    var eventsMap: Map<String, List<String>>,
    var parameters: List<String>
)
