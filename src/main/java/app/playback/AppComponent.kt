package app.playback

/**
 * The app's container as the screens see it (the application's sessionManager): the same object
 * as [AppController].
 */
typealias AppComponent = AppController
