/*
 * Supplies the account-space link used by TextLinkHelper: its count, titles, texts and icon come
 * from string resources, and it builds the fragments that the link, its action and password reset
 * open. buildAnnotatedString assembles the purchase notice: an intro chosen by purchase mode, the
 * assistance link, a matching outro, and an optional terms paragraph. onAction and refreshLink
 * both clear hasShownIntro.
 */
package app.account.ui2

import android.app.Activity
import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import app.account.ui.AuthentBaseFragment
import app.account.ui.ResetPasswordFragment
import app.offer.quality.PurchaseMode
import app.settings3.TextLinkHelper
import links.LinkConstants
import links.LinkSupport
import app.config4.StringIds
import screens.AccountSpaceFragment
import screens.LinkActionFragment

class AccountNavigationProvider :
    TextLinkHelper() {

    /**
     * Set back to false by both onAction and refreshLink.
     */
    private var hasShownIntro = false

    override fun getLinkCount() = LinkConstants.LINK_COUNT


    override fun getLinkTitle(context: Context): String = context.getString(StringIds.linkTitle)

    override fun getLinkSubtitle(context: Context): String = context.getString(StringIds.linkSubtitle)

    override fun getLinkIcon(context: Context): String = context.getString(StringIds.linkIcon)

    override fun createFragment(): Fragment = AccountSpaceFragment()

    override fun getLinkAction(): AuthentBaseFragment = LinkActionFragment()

    override fun getLinkUrl(context: Context): String = context.getString(StringIds.linkUrl)

    override fun getLinkText(context: Context): String = context.getString(StringIds.linkText)

    override fun getLinkId(): String = "https://c.operator.example/MCappespaceclient"

    /**
     * Passes accountType and idTitre unchanged to ResetPasswordFragment.newInstance, so the reset
     * screen receives them as given.
     */
    override fun createLinkFragment(
        accountType: String,
        idTitre: String
    ): Fragment = ResetPasswordFragment.newInstance(accountType, idTitre)

    override fun getLinkLabel(): String = "https://c.operator.example/MCappidentifiantoublie"

    override fun getLinkMessage(context: Context): String = context.getString(StringIds.linkMessage)

    override fun getLinkDescription(context: Context): String = context.getString(StringIds.linkDescription)

    override fun getLinkType(): String = LinkSupport.shared.buildLinkType(15)

    override fun isLinkEnabled(): Boolean = true

    override fun isLinkVisible(): Boolean = true
    /**
     * The text is built in a fixed order: intro, assistance link, outro, then the terms paragraph.
     * For example, RENT with a non-blank cgvUrl gives rentIntro, the link, rentOutro, a blank
     * line, cgvIntro and the terms link. A null offerType gives only the link and, when present,
     * the terms paragraph.
     */
    override fun buildAnnotatedString(
        activity: Activity,
        offerType: PurchaseMode?,
        cgvUrl: String
    ): AnnotatedString {
        val stringBuilder = AnnotatedString.Builder()
        // A null offerType adds no intro, so the text starts directly with the link.
        when (offerType) {
            PurchaseMode.RENT -> stringBuilder.append(activity.getString(StringIds.rentIntro))
            PurchaseMode.PURCHASE -> stringBuilder.append(activity.getString(StringIds.purchaseIntro))
            null -> {}
        }
        // The same address is passed as both target and visible text, so the reader sees the
        // address itself.
        stringBuilder.appendLink(
            context = activity,
            "https://assistance.operator.example/television/vod/accueil.html",
            "https://assistance.operator.example/television/vod/accueil.html"
        )
        // This outro branch must pick the same mode as the intro above, so each intro is paired
        // with its own closing text.
        when (offerType) {
            PurchaseMode.RENT -> stringBuilder.append(activity.getString(StringIds.rentOutro))
            PurchaseMode.PURCHASE -> stringBuilder.append(activity.getString(StringIds.purchaseOutro))
            null -> {}
        }
        // An empty or whitespace-only cgvUrl leaves out the whole terms paragraph, including the
        // blank-line separator.
        if (!cgvUrl.isBlank()) {
            stringBuilder.append("\n\n")
            stringBuilder.append(activity.getString(StringIds.cgvIntro))
            stringBuilder.appendLink(
                context = activity,
                url = cgvUrl,
                text = activity.getString(StringIds.cgvLinkText)
            )
        }
        return stringBuilder.toAnnotatedString()
    }

    override fun onAction(context: Context) {
        hasShownIntro = false
    }

    override fun refreshLink() {
        hasShownIntro = false
    }
}
