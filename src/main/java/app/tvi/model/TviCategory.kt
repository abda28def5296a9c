package app.tvi.model

import com.dalrera.android.tv.tvi.model.TviSubCategory

/**
 * A category of the catalogue and its sub-categories; adultContent and picUrl are nullable.
 */
data class TviCategory(
    val code: String,
    val label: String,
    val subCategories: List<TviSubCategory>,
    val adultContent: Boolean?,
    val picUrl: String?
)
