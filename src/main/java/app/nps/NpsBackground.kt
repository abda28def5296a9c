/*
 * Runs a net promoter score (NPS) survey and Play in-app review flow in Compose. NpsBackground
 * reads four state flows from NpsViewModel and shows the matching dialog, or starts the review,
 * for each flag that is true. A single effect runs the view model's poll observation and turns its
 * UI events into toasts or a store intent. The review runs in two stages: rememberReviewTask
 * requests a ReviewInfo into remembered state, and once that state becomes non-null
 * StartInAppReview launches the flow on the resolved activity. Each outcome goes to
 * DeviceSettingsProvider as a redirect-to-store poll callback or to CoreSettingsProvider as an
 * error event, alongside analytics tracking.
 */
package app.nps

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.common.api.data.DataResult
import app.core.AnalyticsEvents
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import app.nps.NpsStrings
import resources.Tags
import util.ActivityResolver

/**
 * Shows the in-app review and the dialogs ([npsContent], [promoteContent], [screenContent]) requested by
 * [NpsViewModel], with the given [title].
 * [maxCount], [onDismissed] and [onSubmitted] are passed to the poll observation of the view model.
 */
@Composable
fun NpsBackground(
    title: String? = null,
    maxCount: Int = 7,
    onDismissed: (suspend () -> DataResult<Unit>)? = null,
    onSubmitted: (suspend () -> DataResult<Unit>)? = null,
    npsContent: @Composable (NpsPromoteListener) -> Unit = {
        NpsDialog(modifier = Modifier, npsDialogActionListener = it, title = title)
    },
    promoteContent: @Composable (NpsPromoteListener) -> Unit = {
        NpsPromoteDialog(modifier = Modifier, npsDialogActionListener = it, title = title)
    },
    screenContent: @Composable (NpsResponseListener) -> Unit = {
        NpsScreenDialog(modifier = Modifier, npsScreenActionListener = it, messageContext = title)
    }
) {
    val context = LocalContext.current
    val viewModel = viewModel<NpsViewModel>()
    val storeVoteShown by viewModel.storeVoteShown.collectAsState()
    val npsVoteShown by viewModel.npsVoteShown.collectAsState()
    val storeVoteDirect by viewModel.storeVoteDirect.collectAsState()
    val npsScreenShown by viewModel.npsScreenShown.collectAsState()

    // Each flag is tested on its own, so several dialogs can be composed at once; a dialog leaves
    // composition when its flow turns false.
    if (storeVoteShown) StartInAppReview()
    if (npsVoteShown) npsContent(viewModel.npsCallbacks)
    if (storeVoteDirect) promoteContent(viewModel.promoteCallbacks)
    if (npsScreenShown) screenContent(viewModel.dismissCallbacks)

    // Observe polls and notify listeners
    LaunchedEffect(Unit) {
        launch { viewModel.observePolls(maxCount, onDismissed, onSubmitted) }

        // Observe UI events
        launch {
            // Collection suspends for the life of the effect, which is why it runs in its own
            // launch beside observePolls rather than after it.
            viewModel.actionFlow.collect { event ->
                when (event) {
                    is NpsViewModel.UiEvent.ShowToastEvent -> Toast.makeText(context, event.message, event.duration).show()
                    is NpsViewModel.UiEvent.PromoteDialogLaunchPlayStoreEvent -> openStore(context)
                }
            }
        }
    }
}

/**
 * Open the default play store application for the current application package
 */
private fun openStore(context: Context) {
    // The redirect callback is sent before the intent is started, so it is recorded even when no
    // app can open the store page.
    DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.newBuilder().redirectToStore().build())
    // The store URL comes from a string resource formatted with this app's package name.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(NpsStrings.STORE_URL, context.packageName)))
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No application can open the store page
    }
    // Tracking runs whether or not startActivity threw.
    AnalyticsEvents.trackAction(Tags.REVIEW)
}

@Composable
fun StartInAppReview() {
    val context = LocalContext.current
    // remember keeps one ReviewManager across recompositions instead of creating one per frame.
    val reviewManager = remember { ReviewManagerFactory.create(context)  }
    // This stays null until the request completes; the state write then recomposes this function
    // with a non-null value.
    val reviewInfoTask = rememberReviewTask(reviewManager)

    // Keyed on the ReviewInfo, the effect does nothing for the initial null and runs again when
    // the value arrives, launching the flow once per ReviewInfo.
    LaunchedEffect(reviewInfoTask) {
        reviewInfoTask?.let { reviewInfo ->
            ActivityResolver.resolve(context)?.let { activity ->
                reviewManager.launchReviewFlow(activity, reviewInfo)
                    .addOnCompleteListener { task ->
                        onReviewFlowComplete(activity, task)
                    }
            } ?: run {
                // Reached only when a ReviewInfo exists but no activity could be resolved to host
                // the review flow.
                AnalyticsEvents.trackError(Tags.REVIEW)
            }
        }
    }
}

@Composable
private fun rememberReviewTask(reviewManager: ReviewManager) : ReviewInfo? {
    val context = LocalContext.current
    val result = remember { mutableStateOf<ReviewInfo?>(null) }

    // The request is issued once per composition entry; its listener runs later, outside this
    // effect.
    LaunchedEffect(Unit) {
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            onRequestComplete(context, result, task)
        }
    }

    return result.value
}

/**
 * The failure branch always tracks the error, but it sends the detailed event only when an
 * activity resolves, because the event key is read from that activity's resources.
 */
private fun onRequestComplete(context: Context, result: MutableState<ReviewInfo?>, task: Task<ReviewInfo>) {
    if (task.isSuccessful) {
        onReviewInfoReady(result, task.result)
    } else {
        val resolvedActivity = ActivityResolver.resolve(context)
        AnalyticsEvents.trackError(Tags.REVIEW)
        resolvedActivity?.let { activity ->
            val exception = task.exception
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder().typeError().key(activity.getString(NpsStrings.KEY_ERROR))
                    .value(exception.toString()).addToKvStore(exception).build()
            )
        }
    }
}

/**
 * Writing the state is what triggers recomposition of StartInAppReview.
 */
private fun onReviewInfoReady(state: MutableState<ReviewInfo?>, reviewInfo: ReviewInfo) {
    state.value = reviewInfo
}

/**
 * The action is tracked on every completion, successful or not; only success sends the
 * redirect-to-store poll callback.
 */
private fun onReviewFlowComplete(activity: Activity, task: Task<Void>) {
    AnalyticsEvents.trackAction(Tags.REVIEW)
    if (task.isSuccessful) {
        DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.newBuilder().redirectToStore().build())
    } else {
        val exception = task.exception
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder().typeError().key(activity.getString(NpsStrings.KEY_ERROR_2))
                .value(exception.toString()).addToKvStore(exception).build()
        )
    }
}

private val logger = LoggerFactory.getLogger("NpsBackground")
