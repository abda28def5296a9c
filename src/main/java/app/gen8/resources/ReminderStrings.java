package app.gen8.resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class ReminderStrings {

    public static int notification_title = R.string.notification_title;
}
