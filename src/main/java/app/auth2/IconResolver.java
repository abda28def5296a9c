package app.auth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Maps an account result code to the string resource of its message.
 */
public final class IconResolver {
    private IconResolver() {
        /* Hidden constructor to prevent instantiation of this class. */
    }

    /**
     * The one shared instance; the private constructor keeps it the only one.
     */
    public static final IconResolver instance = new IconResolver();

    private static final Logger logger = LoggerFactory.getLogger(IconResolver.class);

    /**
     * Resolves the message resource id for a given account result code.
     *
     * @param media media code
     * @param isMonochrome whether codes 1 and 9 give the one generic message
     * @return Resource id for the matching message.
     */
    public final int resolveIcon(
        int media,
        boolean isMonochrome
    ) {
        int resIcon;

        // Codes 4, 5 and 6, and any code not listed here, including negatives, fall back to
        // defaultIcon, so an unknown code never fails.
        switch (media) {
            case 0:
                resIcon = R.string.login_error_account_locked;
                break;

            case 1:
                // Only codes 1 and 9 look at isMonochrome, and when it is set both resolve to the
                // same monochromeIcon.
                resIcon = isMonochrome ? R.string.login_error_generic : R.string.login_error_bad_credentials;
                break;

            case 2:
                resIcon = R.string.login_error_not_handled;
                break;

            case 8:
                resIcon = R.string.login_error_network;
                break;

            case 9:
                resIcon = isMonochrome ? R.string.login_error_generic : R.string.password_wrong;
                break;

            case 7:
                resIcon = R.string.login_error_bad_country;
                break;

            case 4:
            case 5:
            case 6:
                resIcon = R.string.login_error_default;
                break;

            case 10:
                resIcon = R.string.login_error_busy;
                break;

            case 3:
                resIcon = R.string.login_error_token;
                break;

            default:
                resIcon = R.string.login_error_default;
                break;
        }

        return resIcon;
    }
}
