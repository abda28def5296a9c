/*
 * A channel's name, zapping number as text, EPG id and optional logo URL.
 */
package app.tvi.model

data class TviChannel(
    val name: String,
    val zappingNumber: String,
    val epgId: String,
    val logoUrl: String?
)
