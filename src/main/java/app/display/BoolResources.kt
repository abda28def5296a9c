package app.display

/**
 * The bool resources that ResourceHelper reads.
 */
object BoolResources {
    val tablet: Int = R.bool.tablet
    val landscapeEnabled: Int = R.bool.landscape_enabled
    val pipBlocked: Int = R.bool.pip_blocked
}
