package app.content

/**
 * expirationDate is mutable but has no default, so callers must pass it.
 */
data class Structure(
    val id: String,
    val title: String,
    val storeId: String?,
    val menus: List<Menu2>,
    val spots: List<SpotContents>,
    var expirationDate: Long?
)
