package links

/**
 * The version of the privacy notice the app shows (the link count of the app's link helper).
 */
object LinkConstants {
    const val LINK_COUNT: Int = 1
}
