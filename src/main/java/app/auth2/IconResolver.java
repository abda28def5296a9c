package app.auth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.base.ResourceIds;

/**
 * Maps a media code to the drawable resource of its icon.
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
     * Resolves the drawable resource id for a given media code.
     *
     * @param media media code
     * @param isMonochrome whether the monochrome variant is wanted where one exists
     * @return Resource id for the matching drawable.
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
                resIcon = ResourceIds.mediaZeroIcon;
                break;

            case 1:
                // Only codes 1 and 9 look at isMonochrome, and when it is set both resolve to the
                // same monochromeIcon.
                resIcon = isMonochrome ? ResourceIds.monochromeIcon : ResourceIds.mediaOneColorIcon;
                break;

            case 2:
                resIcon = ResourceIds.mediaTwoIcon;
                break;

            case 8:
                resIcon = ResourceIds.mediaEightIcon;
                break;

            case 9:
                resIcon = isMonochrome ? ResourceIds.monochromeIcon : ResourceIds.mediaNineColorIcon;
                break;

            case 7:
                resIcon = ResourceIds.mediaSevenIcon;
                break;

            case 4:
            case 5:
            case 6:
                resIcon = ResourceIds.defaultIcon;
                break;

            case 10:
                resIcon = ResourceIds.mediaTenIcon;
                break;

            case 3:
                resIcon = ResourceIds.mediaThreeIcon;
                break;

            default:
                resIcon = ResourceIds.defaultIcon;
                break;
        }

        return resIcon;
    }
}
