/*
 * Lists the settings entries. Each has a title string resource, an optional card background
 * drawable and a flag for checking background restriction. The first eight entries, SHOP through
 * RADIOS, set a card background. The rest give only a title and take the null default. Only
 * DOWNLOADS and RADIOS set checkBackgroundRestricted to true.
 */
package app.browse

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.base.Drawables
import app.base.ResourceIds

/**
 * Declaration order sets each constant's ordinal and its place in entries, so moving a constant
 * changes both. cardBackgroundResId is null for entries with no card, so readers must handle null.
 */
enum class SettingsEntry(
    @StringRes val titleResId: Int,
    @DrawableRes val cardBackgroundResId: Int? = null,
    val checkBackgroundRestricted: Boolean = false,
) {
    SHOP(
        titleResId = ResourceIds.settings_shop,
        cardBackgroundResId = Drawables.settings_card_shop
    ),
    SUBSCRIBE_OPTIONS(
        titleResId = ResourceIds.settings_subscribe_options,
        cardBackgroundResId = Drawables.settings_card_subscribe_options
    ),
    RECORDS(
        titleResId = ResourceIds.settings_records,
        cardBackgroundResId = Drawables.settings_card_records
    ),
    FAVORITES(
        titleResId = ResourceIds.settings_favorites,
        cardBackgroundResId = Drawables.settings_card_favorites
    ),
    PURCHASES(
        titleResId = ResourceIds.settings_purchases,
        cardBackgroundResId = Drawables.settings_card_purchases
    ),
    LORVETRA(
        titleResId = ResourceIds.settings_lorvetra,
        cardBackgroundResId = Drawables.settings_card_lorvetra
    ),
    /**
     * DOWNLOADS and RADIOS are the only entries that pass checkBackgroundRestricted = true; every
     * other entry keeps the false default.
     */
    DOWNLOADS(
        titleResId = ResourceIds.settings_downloads,
        cardBackgroundResId = Drawables.settings_card_downloads,
        checkBackgroundRestricted = true
    ),
    RADIOS(
        titleResId = ResourceIds.settings_radios,
        cardBackgroundResId = Drawables.settings_card_radios,
        checkBackgroundRestricted = true
    ),
    /**
     * From here to the end, entries pass only a title, so cardBackgroundResId stays null and
     * checkBackgroundRestricted stays false.
     */
    FAVORITE_CHANNELS(
        titleResId = ResourceIds.settings_favorite_channels
    ),
    REMINDER_SETTINGS(
        titleResId = ResourceIds.settings_reminder_settings
    ),
    NOTIFICATIONS(
        titleResId = ResourceIds.settings_notifications
    ),
    CONNECTED_DEVICES(
        titleResId = ResourceIds.settings_connected_devices
    ),
    VIDEO_MODE(
        titleResId = ResourceIds.settings_video_mode
    ),
    THEME(
        titleResId = ResourceIds.settings_theme
    ),
    RESET(
        titleResId = ResourceIds.settings_reset
    ),
    APPLICATIONS(
        titleResId = ResourceIds.settings_applications
    ),
    NEED_HELP(
        titleResId = ResourceIds.settings_need_help
    ),
    RATE_APP(
        titleResId = ResourceIds.settings_rate_app
    ),
    LICENCES(
        titleResId = ResourceIds.settings_licences
    ),
    LEGAL(
        titleResId = ResourceIds.settings_legal
    ),
    ABOUT_SECURITY(
        titleResId = ResourceIds.settings_about_security
    ),
    PRIVACY(
        titleResId = ResourceIds.settings_privacy
    ),
    VERSION(
        titleResId = ResourceIds.settings_version
    ),
    DEVELOPER_MODE(
        titleResId = ResourceIds.settings_developer_mode
    )
}
