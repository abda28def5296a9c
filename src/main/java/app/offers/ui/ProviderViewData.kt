/*
 * Carries what a provider view needs: an id plus an optional image URL and name.
 */
package app.offers.ui

data class ProviderViewData(
    val id: String,
    val imageUrl: String?,
    val name: String?
)
