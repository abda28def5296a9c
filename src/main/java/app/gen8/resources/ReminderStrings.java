package app.gen8.resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class ReminderStrings {

    /** The large icon of the alerts' notifications (ReminderAlertHandler's last argument): a drawable. */
    public static int notification_title = R.drawable.ic_notification_app;
}
