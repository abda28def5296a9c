package app.image

/**
 * The kinds of catalogue images, each with the format strings the catalogue server sends in an
 * image's "format". "1/1" is listed under LOGO and SQUARE; parseImageFormat gives LOGO for it.
 */
enum class ImageType(val formats: List<String>) {
    LANDSCAPE(listOf("16/9")),
    PORTRAIT(listOf("2/3")),
    LOGO(listOf("1/1", "logo")),
    PROGRAM_LOGO(listOf("program_logo")),
    LOGO_WHITE(listOf("logo_white")),
    SQUARE(listOf("1/1", "square")),
    BANNER(listOf("banner")),
    LARGE_BANNER(listOf("large_banner")),
    LOGO_HOME(listOf("logo_home")),
    LOGO_CHANNEL(listOf("logo_channel")),
}
