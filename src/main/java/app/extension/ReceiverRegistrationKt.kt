package app.extension

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Registers a [BroadcastReceiver].
 *
 * On Android 13 (API 33) and above, the [Context.RECEIVER_EXPORTED] flag is passed.
 */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
    // From API 33 the export flag is passed explicitly; exported means other apps can also send
    // broadcasts to this receiver.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
    } else {
        registerReceiver(receiver, filter)
    }
}
