package channel

import app.content.Universe

/**
 * A content of the profile's lists (favourites) named by its id and its universe, as sent to the
 * profile service to remove it.
 */
data class UniverseRequest(val id: String, val universe: Universe)
