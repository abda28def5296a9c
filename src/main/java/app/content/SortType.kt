package app.content

/**
 * Property the episodes of a season are sorted by ("sortBy" parameter).
 */
enum class SortType(val value: String) {
    DEFAULT("default"),
    DIFFUSION_DATE("diffusionDate"),
    SEQUENCE("sequence")
}
