/*
 * Describes one parsed host; type checks are exact and case-sensitive.
 */
package app.hosts

data class Host(
    val name: String?,
    val ip: String,
    val mac: String,
    val iface: String?,
    val probe: String?,
    val alive: String?,
    val type: String?,
    val status: String?
) {
    fun isStbOnline(): Boolean {
        return (type != null) && (type == TYPE_STB) && isOnline()
    }

    fun isStb(): Boolean {
        return (type != null) && (type == TYPE_STB)
    }

    private fun isOnline(): Boolean {
        // A missing status counts as online; only a status equal to offline, in any case such as
        // OFFLINE, counts as offline.
        return (status == null) || (!status.equals("offline", true))
    }

    companion object {
        const val TYPE_STB = "stb"
    }
}
