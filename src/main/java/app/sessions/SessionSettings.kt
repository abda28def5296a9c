package app.sessions

import kotlin.time.Duration

/**
 * Settings of the app sessions: whether they are on, after how long in the background a new one
 * starts, and the share of sessions sampled. Null means not set.
 */
interface SessionSettings {
    val sessionsEnabled: Boolean?
    val sessionRestartTimeout: Duration?
    val samplingRate: Double?
}
