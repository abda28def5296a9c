/*
 * Shows a legal document in an embedded WebView inside Compose: it reports a view event with the
 * content key, then collects the document URL from LegalViewModel and loads it. The view model
 * records the URL being shown. When an error arrives for a request whose URL equals that recorded
 * URL, the client swaps in a local HTML fallback page tinted with the given text color. A null URL
 * from the view model takes the same fallback path.
 */
package app.legal

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.display.ResourceHelper
import app.res.AppDimens
import app.player.AppStrings
import app.webview.NightMode
import app.webview.applyUiMode
import com.dalrera.android.services.common.api.data.Event
import app.servicescore.CoreSettingsProvider
import kotlinx.coroutines.launch

private val LOG = org.slf4j.LoggerFactory.getLogger("WebViewSettings")

/**
 * Composable to display web content according to its content url and configurable by providing several settings
 *
 * @param content                              The specific content key to specify to fetch proper url
 * @param modifier                             The modifier to apply to the view
 * @param uiMode                               The [NightMode] to specify to apply.
 * @param textColor                            The text color to use in case of fallback html error page display
 * @param backgroundColor                      The background color to use for loaded content
 */
@Composable
fun WebViewSettings(
    modifier: Modifier = Modifier,
    content: String,
    uiMode: NightMode = NightMode.NIGHT_AUTO,
    textColor: Color = Color.Black,
    backgroundColor: Color = Color.Transparent,
) {
    val context = LocalContext.current

    // Keyed on Unit, the view event is sent once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder()
                .typeView()
                .key(context.getString(AppStrings.viewEventKey))
                .value(content)
                .build()
        )
    }

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so its content
    // field outlives recomposition and is shared with the client callbacks below.
    val viewModel: LegalViewModel = viewModel()

    // This scope is tied to the composable; leaving composition cancels the URL collection
    // launched from the factory.
    val scope = rememberCoroutineScope()

    /**
     * Web view as Composable option
     */
    AndroidView(
        factory = { viewContext ->
            WebView(viewContext).apply {

                // JavaScript configuration
                settings.javaScriptEnabled = false

                // Cache strategy configuration
                settings.cacheMode = WebSettings.LOAD_NO_CACHE

                // WebView should not access to file system
                settings.allowFileAccess = false

                // WebView should not access to accessibility feature
                removeJavascriptInterface("accessibility")
                removeJavascriptInterface("accessibilityTraversal")

                // Display overlay scroll bar
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    setVerticalScrollbarOverlay(true)
                }

                // Set background color
                setBackgroundColor(backgroundColor.toArgb())

                // Uimode management
                settings.applyUiMode(resources.configuration, uiMode)

                // Configure web view client
                webViewClient = object : WebViewClient() {

                    // Connection-level failures arrive here; both error callbacks route into the
                    // same URL check.
                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                    ) {
                        super.onReceivedError(view, request, error)
                        handleError(view, request)
                    }

                    // HTTP status errors such as 404 or 500 arrive here; the error response itself
                    // is not inspected.
                    override fun onReceivedHttpError(
                        view: WebView,
                        request: WebResourceRequest,
                        errorResponse: WebResourceResponse
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        handleError(view, request)
                    }

                    private fun handleError(
                        view: WebView?,
                        request: WebResourceRequest?
                    ) {
                        // A null request is ignored; a request with a null URL passes null, which
                        // cannot satisfy the non-null content check below.
                        request?.let {
                            reloadOnMatch(
                                view = view,
                                url = request.url?.toString(),
                            )
                        }
                    }

                    // Falls back to the local page when the failing url is the displayed content
                    private fun reloadOnMatch(
                        view: WebView?,
                        url: String?
                    ) {
                        // Example: if content holds the page URL, an error for a stylesheet at
                        // another URL is ignored, while an error for the page URL itself loads the
                        // fallback. That reload passes no content, so loadContent stores null, and
                        // later errors cannot match and trigger the fallback again.
                        if (viewModel.content != null && viewModel.content == url && view != null) {
                            this@apply.loadContent(
                                viewModel =viewModel,
                                context =context,
                                textColor =textColor
                            )
                        }
                    }
                }

                scope.launch {
                    // Each emitted value is recorded in the view model and loaded, or replaced by
                    // the fallback page when it is null.
                    viewModel.flowFor(content).collect {
                        loadContent(
                            viewModel =viewModel,
                            context =context,
                            textColor =textColor,
                            content = it,
                        )
                    }
                }
                // Fill the parent
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        },
        modifier = modifier,
    )
}

/**
 * Loads the given URL, adding request headers when supplied, or else renders the fallback HTML;
 * either way it first records the URL for the error client's comparison.
 */
private fun WebView.loadContent(
    viewModel: LegalViewModel,
    context: Context,
    textColor: Color,
    content: String? =null,
    headers: Map<String, String>? =null
) {
    // Set before loading, so an error raised during this load already sees the new URL; a null
    // content clears it.
    viewModel.content=content

    if (content != null) {
        if (headers != null) {
            loadUrl(content, headers)
        } else {
            loadUrl(content)
        }

    } else {
        loadUrl("about:blank")
        // The fallback string is formatted with the text color as hex, a pixel size converted to
        // density-independent units and the message text; for example, 48px at density 3.0 becomes
        // 16.
        loadDataWithBaseURL(
            null,
            context.getString(
                AppStrings.fallbackHtml,
                ResourceHelper.toHexColor(textColor.toArgb()),
                resources.getDimensionPixelSize(AppDimens.fallbackSize)
                    .div(resources.displayMetrics.density).toInt(),
                context.getString(AppStrings.fallbackMessage)
            ),
            "text/html",
            "utf-8",
            "about:blank"
        )
        refreshDrawableState()
    }
}
