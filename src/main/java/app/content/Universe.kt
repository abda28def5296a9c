package app.content

/**
 * Universe of a content: the operator's aggregated catalogue or a provider's own catalogue. The
 * value is the one the catalogue server sends and receives ("universe" parameter).
 */
enum class Universe(val value: String) {
    AGGREGATE("aggregate"),
    PROVIDER("provider")
}
