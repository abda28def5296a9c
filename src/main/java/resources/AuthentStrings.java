/*
 * Holds string resource ids for the authentication screens: two end-mode texts, and two kpi texts
 * for the password change and the password rules.
 */
package resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class AuthentStrings {

    public static int endModeOther = R.string.authent_end_mode_other;
    public static int endModeRbp = R.string.authent_end_mode_rbp;
    public static int kpiChangePassword = R.string.authent_kpi_change_password;
    public static int kpiPasswordRules = R.string.authent_kpi_password_rules;
}
