/*
 * Works out whether the user's selected line may use a service and returns a Gen8ServiceAccess
 * result that carries a reason and a user-facing message. Each public method follows the same
 * path: it asks the line selection manager for the selected line, converts it with LineMapper,
 * queries ConfigDataService, and maps the DataResult and AuthorizationStatus to a result.
 * checkServiceAccess and checkServiceAccessWithSettings query checkTvi, while checkAccess queries
 * checkRentPurchase. The last two also require config flags before they grant access. The class
 * keeps no mutable state, so the methods may be called in any order.
 */
package app.quavatix

import android.content.Context
import app.base.R
import app.settings3.RemoteConfig
import app.settings3.TextLinkHelper
import app.access.AuthorizationStatus
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import app.configservice.ConfigDataService
import line.mapper.LineMapper
import org.slf4j.LoggerFactory

/**
 * gen8RuntimeConfig is read only for the isTviEnabled and isRentPurchaseEnabled flags, and
 * gen8UiConfig supplies isLinkEnabled and every link-based message.
 */
class ServiceAccessChecker(
    private val authenticationDataService: LineSelectionManager,
    private val configDataService: ConfigDataService,
    private val gen8RuntimeConfig: RemoteConfig,
    private val gen8UiConfig: TextLinkHelper
) {
    /**
     * The plainest variant, in which an AUTHORIZED answer from checkTvi grants access with no flag
     * check. A redirect message comes from getLinkMessage, and the other messages use the
     * service_access_* strings.
     */
    suspend fun checkServiceAccess(
        context: Context,
    ): Gen8ServiceAccess {

        // A missing selection ends the method before any config query and returns NoLineSelected,
        // which carries no message.
        val vinciLine = authenticationDataService.resolveSelectedLine()
            ?: return Gen8ServiceAccess.NoLineSelected

        // The mapped line is used only for the query. The original vinciLine is kept for
        // Authorized and for the UI labels in the messages.
        val line = LineMapper.toLine(vinciLine)
            ?: return Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )

        // The inner when is an expression with no else branch, so its five branches must cover
        // every AuthorizationStatus value. Adding a status will not compile until each method
        // handles it.
        return when (val result = configDataService.checkTvi(line)) {
            is DataResult.Success -> {
                when (result.result) {
                    AuthorizationStatus.AUTHORIZED -> Gen8ServiceAccess.Authorized(vinciLine)

                    AuthorizationStatus.REDIRECTED -> Gen8ServiceAccess.NotAuthorized(
                        reason = Gen8ServiceAccess.NotAuthorized.Reason.REDIRECTED,
                        message = gen8UiConfig.getLinkMessage(context)
                    )

                    AuthorizationStatus.SUSPENDED -> Gen8ServiceAccess.NotAuthorized(
                        Gen8ServiceAccess.NotAuthorized.Reason.SUSPENDED,
                        context.getString(R.string.service_access_suspended, vinciLine.getUiLabel(context))
                    )

                    AuthorizationStatus.TERMINATED -> Gen8ServiceAccess.NotAuthorized(
                        Gen8ServiceAccess.NotAuthorized.Reason.TERMINATED,
                        context.getString(R.string.service_access_terminated, vinciLine.getUiLabel(context))
                    )

                    // BLOCKED reports reason OTHER, the same reason as a failed query, so callers
                    // can tell the two apart only by the message text.
                    AuthorizationStatus.BLOCKED -> Gen8ServiceAccess.NotAuthorized(
                        Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                        context.getString(R.string.service_access_blocked, vinciLine.getUiLabel(context))
                    )
                }
            }
            is DataResult.Failure -> Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )
        }
    }

    /**
     * Same flow as checkServiceAccess, except that AUTHORIZED is gated by the flags described
     * below, redirects use getLinkDescription, and messages use the gen8_auto_cf_auth_* strings.
     */
    suspend fun checkServiceAccessWithSettings(context: Context): Gen8ServiceAccess {
        val line = authenticationDataService.resolveSelectedLine()
            ?: return Gen8ServiceAccess.NoLineSelected

        val phoneLine = LineMapper.toLine(line)
            ?: return Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )

        return when (val result = configDataService.checkTvi(phoneLine)) {
            is DataResult.Success -> when (result.result) {
                AuthorizationStatus.AUTHORIZED -> {
                    // AUTHORIZED alone is not enough here. Access needs both isLinkEnabled()
                    // and isTviEnabled(); otherwise the result matches REDIRECTED, with the link
                    // description as message.
                    if (gen8UiConfig.isLinkEnabled() && gen8RuntimeConfig.isTviEnabled()) Gen8ServiceAccess.Authorized(line)
                    else Gen8ServiceAccess.NotAuthorized(
                        reason = Gen8ServiceAccess.NotAuthorized.Reason.REDIRECTED,
                        message = gen8UiConfig.getLinkDescription(context)
                    )
                }

                // Produces exactly the same result as the AUTHORIZED case when a flag is off, so a
                // caller cannot tell the two situations apart.
                AuthorizationStatus.REDIRECTED -> Gen8ServiceAccess.NotAuthorized(
                    reason = Gen8ServiceAccess.NotAuthorized.Reason.REDIRECTED,
                    message = gen8UiConfig.getLinkDescription(context)
                )

                AuthorizationStatus.SUSPENDED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.SUSPENDED,
                    context.getString(R.string.gen8_auto_cf_auth_suspended, line.getUiLabel(context))
                )

                AuthorizationStatus.TERMINATED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.TERMINATED,
                    context.getString(R.string.gen8_auto_cf_auth_terminated, line.getUiLabel(context))
                )

                AuthorizationStatus.BLOCKED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                    context.getString(R.string.gen8_auto_cf_auth_blocked, line.getUiLabel(context))
                )
            }
            is DataResult.Failure -> Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )
        }
    }

    /**
     * The two boolean flags change only which link text is shown for a redirect. They have no
     * effect on whether access is granted.
     */
    suspend fun checkAccess(
        context: Context,
        recreateAdditionalApp: Boolean,
        recreatePlay: Boolean
    ): Gen8ServiceAccess {

        val line = authenticationDataService.resolveSelectedLine()
            ?: return Gen8ServiceAccess.NoLineSelected

        val phoneLine = LineMapper.toLine(line)
            ?: return Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )

        return when (val result = configDataService.checkRentPurchase(phoneLine)) {
            is DataResult.Success -> when (result.result) {
                AuthorizationStatus.AUTHORIZED -> {
                    // Only the rent/purchase flag gates access here. Unlike
                    // checkServiceAccessWithSettings, isLinkEnabled is not consulted.
                    if (gen8RuntimeConfig.isRentPurchaseEnabled()) Gen8ServiceAccess.Authorized(line)
                    else {
                        // Example: recreateAdditionalApp=false gives getLinkIcon whatever
                        // recreatePlay is, true with recreatePlay=true gives getLinkUrl, and true
                        // with false gives getLinkText.
                        val message = if (!recreateAdditionalApp) gen8UiConfig.getLinkIcon(context)
                            else if (recreatePlay) gen8UiConfig.getLinkUrl(context)
                            else gen8UiConfig.getLinkText(context)
                        Gen8ServiceAccess.NotAuthorized(
                            reason = Gen8ServiceAccess.NotAuthorized.Reason.REDIRECTED,
                            message = message
                        )
                    }
                }

                // Repeats the message selection from the AUTHORIZED branch, so the two copies must
                // be changed together to keep both redirect paths identical.
                AuthorizationStatus.REDIRECTED -> {
                    val message = if (!recreateAdditionalApp) gen8UiConfig.getLinkIcon(context)
                    else if (recreatePlay) gen8UiConfig.getLinkUrl(context)
                    else gen8UiConfig.getLinkText(context)
                    Gen8ServiceAccess.NotAuthorized(
                        reason = Gen8ServiceAccess.NotAuthorized.Reason.REDIRECTED,
                        message = message
                    )
                }

                // This method uses the auto_cf_*_service string family, which is separate from the
                // strings used by the other two methods.
                AuthorizationStatus.SUSPENDED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.SUSPENDED,
                    context.getString(R.string.auto_cf_auth_suspended_service, line.getUiLabel(context))
                )

                AuthorizationStatus.TERMINATED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.TERMINATED,
                    context.getString(R.string.auto_cf_auth_terminated_service, line.getUiLabel(context))
                )

                AuthorizationStatus.BLOCKED -> Gen8ServiceAccess.NotAuthorized(
                    Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                    context.getString(R.string.auto_cf_auth_blocked_service, line.getUiLabel(context))
                )
            }
            is DataResult.Failure -> Gen8ServiceAccess.NotAuthorized(
                Gen8ServiceAccess.NotAuthorized.Reason.OTHER,
                context.getString(R.string.gen8_auto_cf_app_access_error)
            )
        }
    }

    /**
     * Holds one logger per class rather than one per instance, named after ServiceAccessChecker.
     */
    companion object {
        private val LOGGER = LoggerFactory.getLogger(ServiceAccessChecker::class.java)
    }
}
