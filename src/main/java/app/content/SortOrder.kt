package app.content

/**
 * Order of the episodes of a season ("sorting" parameter).
 */
enum class SortOrder(val value: String) {
    ASC("asc"),
    DESC("desc")
}
