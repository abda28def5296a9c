package app.privacy3

import androidx.annotation.DrawableRes
import app.config4.DimenIds

/***
 * Data class for drawable customization of privacy
 */
data class PrivacyDrawables(
    @DrawableRes val close: Int = DimenIds.dimenXLarge,
    @DrawableRes val expand: Int = DimenIds.dimenSmall,
    @DrawableRes val collapse: Int = DimenIds.dimenLarge,
    @DrawableRes val link: Int = DimenIds.dimenMedium
)
