/*
 * Drops clicks that arrive within debounceInterval milliseconds of the last accepted one, passing
 * the rest to onSafeCLick.
 */
package app.extension

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var debounceInterval: Int = 1000,
    private val onSafeCLick: (view: View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        // Dropped clicks don't restart the window.
        if (SystemClock.elapsedRealtime() - lastClickTime < debounceInterval) return
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
