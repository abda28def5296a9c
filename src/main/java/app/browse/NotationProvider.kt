package app.browse

/**
 * The rating sources shown on a programme's detail as rows of icons: AlloCine (press and
 * spectators, out of 5 stars) and Telecable (press, out of 4).
 */
enum class NotationProvider(private val maxRating: Int) {
    AlloCine(5),
    Telecable(4);

    /** The highest rating of this source: one icon per step. */
    fun maxRating(): Int = maxRating
}
