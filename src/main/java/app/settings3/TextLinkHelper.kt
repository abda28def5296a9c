/*
 * Builds Compose annotated text whose links open in a custom tab, and declares the link data,
 * fragments and actions that subclasses must supply. appendLink wraps the appended text in an
 * underlined URL annotation. A click on it is routed to handleLinkClick, which opens the
 * annotation's URL.
 */
package app.settings3

import android.app.Activity
import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.fragment.app.Fragment
import app.account.ui.AuthentBaseFragment
import app.core.ActivityUtils
import app.offer.quality.PurchaseMode

abstract class TextLinkHelper {

    /**
     * Only the given text becomes clickable. The url travels inside the annotation, and the click
     * listener attached here handles the click.
     */
    protected fun AnnotatedString.Builder.appendLink(
        context: Context,
        url: String,
        text: String
    ) {
        withLink(
            LinkAnnotation.Url(
                url,
                TextLinkStyles(style = SpanStyle(textDecoration = TextDecoration.Underline))
            ) { linkAnnotation ->
                handleLinkClick(context, linkAnnotation)
            }
        ) {
            append(text)
        }
    }

    abstract fun getLinkLabel(): String

    abstract fun getLinkAction(): AuthentBaseFragment

    abstract fun getLinkId(): String

    abstract fun getLinkType(): String

    abstract fun getLinkText(context: Context): String

    abstract fun getLinkSubtitle(context: Context): String

    abstract fun getLinkDescription(context: Context): String

    abstract fun getLinkMessage(context: Context): String

    abstract fun getLinkIcon(context: Context): String

    abstract fun getLinkUrl(context: Context): String

    abstract fun getLinkTitle(context: Context): String

    abstract fun isLinkEnabled(): Boolean

    abstract fun isLinkVisible(): Boolean

    abstract fun getLinkCount(): Int

    abstract fun createFragment(): Fragment

    abstract fun createLinkFragment(
        linkPageId: String,
        imageSource: String
    ): Fragment

    abstract fun onAction(context: Context)

    abstract fun refreshLink()

    /**
     * Returns true unless a subclass overrides it.
     */
    open fun isDefaultEnabled() = true

    abstract fun buildAnnotatedString(
        activity: Activity,
        purchaseMode: PurchaseMode?,
        inputText: String
    ): AnnotatedString

    companion object {
        /**
         * Acts only on Url annotations. The context must be an Activity, because it is cast before
         * reaching ActivityUtils.openCustomTab, and any other Context makes that cast throw
         * ClassCastException.
         */
        private fun handleLinkClick(context: Context, linkAnnotation: LinkAnnotation) {
            if (linkAnnotation is LinkAnnotation.Url) {
                ActivityUtils.openCustomTab(context as Activity, linkAnnotation.url)
            }
        }
    }
}
