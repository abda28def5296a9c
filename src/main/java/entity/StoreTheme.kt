package entity

/**
 * The colours of a store, kept as JSON in the store table.
 */
data class StoreTheme(
    val homeColor: String?,
    val gradientColor: String?
)
