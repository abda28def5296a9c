package account2

/**
 * The operator whose customers sign in to the app.
 */
enum class Provider {
    SFR
}
