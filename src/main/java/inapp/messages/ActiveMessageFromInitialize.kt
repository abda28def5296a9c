package inapp.messages

/**
 * id and name may be null; area, eventsMap and parameters must always be supplied.
 */
data class ActiveMessageFromInitialize(
    var id: String? = null,
    var name: String? = null,
    var area: Area,
    var eventsMap: Map<String, Any?>,
    var parameters: List<Any?>
)
