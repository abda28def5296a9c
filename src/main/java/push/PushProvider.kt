package push

/** The push service a token or a message comes from, under the name the alerting library gives it. */
typealias PushProvider = app.token.TokenType
