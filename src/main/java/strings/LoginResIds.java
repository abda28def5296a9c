package strings;

import com.welvelia.android.gen8.sfr.R;

public abstract class LoginResIds {

    public static int firstLoginError = R.string.login_first_time_error;
    public static int firstLoginTitle = R.string.login_first_time_title;
    public static int loginError = R.string.login_error_message;
    public static int loginHelpScreenName = R.string.login_help_screen_name;
    public static int loginHelpTitle = R.string.login_help_title;
    public static int loginTitle = R.string.login_title;
    public static int technicalError = R.string.login_technical_error;
}
