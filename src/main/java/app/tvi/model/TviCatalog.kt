/*
 * Immutable value pairing a catalogue code with its list of categories.
 */
package app.tvi.model

data class TviCatalog(
    val code: String,
    val categories: List<TviCategory>
)
