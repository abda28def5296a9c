package app.welbevia

import app.welbevia.model.PrivacyNotice

/** A message already shown, as the back end is told about it. */
typealias Tag = PrivacyNotice

/** The values of the app's parameters a message targets, sent with an event. */
typealias Extras = Map<String, String>
