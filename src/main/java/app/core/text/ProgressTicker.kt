package app.core.text

/**
 * Keeps a program's progress bar current: each run shows the updater's progress (percent) and
 * runs again a minute later on the updater's view, until the program's end time has passed or
 * [stop] is called.
 */
class ProgressTicker(
    private val updater: ProgressUpdater,
    private val intervalMs: Long = 60_000L,
) : Runnable {

    override fun run() {
        val view = updater.view
        view.removeCallbacks(this)
        updater.progressBar.progress = updater.progress
        val endTime = updater.endTime
        if (endTime == null || System.currentTimeMillis() < endTime) {
            view.postDelayed(this, intervalMs)
        }
    }

    fun stop() {
        updater.view.removeCallbacks(this)
    }
}
