package authent

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What a sign-in screen sets on the toolbar of its host activity.
 */
interface AuthentCallback2 {
    fun setToolbarTitle(@StringRes title: Int)

    fun setNavigationIcon(@DrawableRes drawableId: Int)
}
