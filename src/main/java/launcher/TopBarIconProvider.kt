package launcher

import androidx.annotation.DrawableRes
import app.base.Drawables

/**
 * The brand icon drawn at the start of the top bar's title: the app's logo.
 */
object TopBarIconProvider {
    @DrawableRes
    fun iconRes(): Int? = Drawables.logo
}
