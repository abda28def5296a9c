/*
 * Schedules and cancels exact wake-up alarms that broadcast an alert to AlertBroadcastReceiver
 * inside this app. schedule picks a random request code, wraps the AlertData in a one-shot,
 * immutable broadcast PendingIntent and hands it to AlarmManager. cancel rebuilds a PendingIntent
 * with the same request code and asks AlarmManager to drop it, so callers must keep the code that
 * schedule returns.
 */
package alerting

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import java.util.Random
import intents.AlertIntentExtras
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import android.text.TextUtils

object AlertScheduler {
    private val log: Logger = LoggerFactory.getLogger(AlertScheduler::class.java)
    private fun buildPendingIntent(
        context: Context,
        requestCode: Int,
        data: AlertData,
        extras: Bundle?
    ): PendingIntent {
        // The explicit receiver class and setPackage keep the broadcast inside this app.
        val intent = Intent(context, AlertBroadcastReceiver::class.java)
        intent.setPackage(context.packageName)
        intent.action = "com.dalrera.services.alerting.ALERT"
        val alertData = AlertData(data)
        var id = alertData.id
        // Locally scheduled alerts carry the "local_" id prefix
        if (TextUtils.isEmpty(id) || (id != null && !id.startsWith("local_"))) {
            // An id of "42" becomes "local_42"; an id that already starts with "local_" is left as
            // it is.
            id = "local_$id"
            alertData.id = id
        }
        val intentExtras = Bundle()
        if (extras != null) intentExtras.putAll(extras)
        AlertIntentExtras.putAlertData(intent, alertData, null, null, intentExtras)
        // FLAG_IMMUTABLE (or FLAG_MUTABLE) is required when creating a PendingIntent on API 31 and
        // above; FLAG_ONE_SHOT lets this one be sent only once.
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun buildLocalPendingIntent(
        context: Context,
        requestCode: Int,
        uri: String,
        media: String?,
        entity: Int,
        extras: Bundle?,
        description: String?,
        latestUpdate: Long
    ): PendingIntent {
        return buildPendingIntent(
            context,
            requestCode,
            AlertData("local_$entity", media, uri, description, latestUpdate),
            extras
        )
    }

    private fun nextRequestCode(): Int {
        return Random().nextInt()
    }

    private fun scheduleExact(context: Context, pendingIntent: PendingIntent, triggerAtMillis: Long) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager? ?: return
        // Below API 31 no exact-alarm check is needed; from API 31 on, the alarm is skipped
        // silently when exact alarms are not allowed, and the caller gets no error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || manager.canScheduleExactAlarms()) {
            // RTC_WAKEUP reads triggerAtMillis as wall-clock time and wakes the device, and
            // AllowWhileIdle lets the alarm fire during Doze.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
    }

    fun schedule(context: Context, triggerAtMillis: Long, alertData: AlertData): Int {
        val requestCode: Int = nextRequestCode()
        // An alert without a uri is never scheduled, yet a request code is still returned.
        if (alertData.uri != null) {
            val pendingIntent: PendingIntent = buildPendingIntent(context, requestCode, alertData, null)
            scheduleExact(context, pendingIntent, triggerAtMillis)
        }
        return requestCode
    }

    fun cancel(context: Context, requestCode: Int, uri: String) {
        // AlarmManager matches PendingIntents by request code and by the intent's action, data,
        // type, component and categories, not by extras, so these filler values matter only if
        // they change those fields.
        val pendingIntent: PendingIntent = buildLocalPendingIntent(
            context,
            requestCode,
            uri,
            null,
            0,
            null,
            null,
            0L
        )
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (manager != null) {
            manager.cancel(pendingIntent)
        }
    }
}
