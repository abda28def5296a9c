/*
 * Describes one included content: a display name and an optional logo URL.
 */
package app.content2

data class IncludedContent(val name: String, val logoUrl: String?)
