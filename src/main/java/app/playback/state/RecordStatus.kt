/*
 * Lists four recording states, each paired with a private integer code.
 */
package app.playback.state

enum class RecordStatus(
    private val recordStatusCode: Int
) {
    NONE(0),
    SCHEDULED(1),
    RECORDING(2),
    TERMINATED(3);

    companion object {
    }
}
