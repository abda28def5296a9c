package app.tvi.model

/**
 * Recursive tree node; adultContent and picUrl are nullable, subCategories may be empty.
 */
data class TviCategory(
    val code: String,
    val label: String,
    val subCategories: List<TviCategory>,
    val adultContent: Boolean?,
    val picUrl: String?
)
