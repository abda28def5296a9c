package app.token

/**
 * Push service a token was issued by.
 */
enum class TokenType {
    FIREBASE,
    HMS
}
