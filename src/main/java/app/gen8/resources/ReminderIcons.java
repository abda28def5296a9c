/*
 * Exposes the ic_notification drawable id as a static int.
 */
package app.gen8.resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class ReminderIcons {

    public static int ic_notification = R.drawable.ic_notification;
}
