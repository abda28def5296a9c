package entity

/**
 * An image of a store, kept as JSON in the store table.
 */
data class StoreImage(
    val url: String,
    val format: String,
    val withTitle: Boolean?
)
