/*
 * Fetches Play in-app review info on the IO dispatcher and, once it arrives, launches the review
 * flow on the Activity resolved from the context. The outcome goes to onSuccess, or to onError
 * with a stage name, a reason and the exception.
 */
package app.welbevia.compose

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import util.ActivityResolver

private val logger = LoggerFactory.getLogger("StartGoogleInAppReviews")

internal suspend fun requestReview(
    context: Context,
    onSuccess: () -> Unit,
    onError: (String, String, Throwable?) -> Unit,
): Task<ReviewInfo> = withContext(Dispatchers.IO) {
    val manager = ReviewManagerFactory.create(context)
    val reviewFlowTask = manager.requestReviewFlow()

    // The function returns this request task, because addOnCompleteListener returns the task it
    // was called on and is the block's last expression. Callers learn the launch outcome only
    // through the callbacks.
    reviewFlowTask.addOnCompleteListener { requestResult ->
        if (requestResult.isSuccessful) {
            val reviewInfo = requestResult.result
            // The launch needs an Activity, and the context may not resolve to one.
            val activity = ActivityResolver.findActivity(context)
            if (activity != null) {
                val launchFlowTask = manager.launchReviewFlow(activity, reviewInfo)
                launchFlowTask.addOnCompleteListener { launchResult ->
                    if (launchResult.isSuccessful) {
                        onSuccess()
                    } else {
                        // The reason is the exception's simple class name, or "error" when the
                        // task failed without an exception.
                        onError(
                            "launch_review_flow",
                            launchResult.exception?.javaClass?.simpleName ?: "error",
                            launchResult.exception,
                        )
                    }
                }
            } else {
                onError("launch_review_flow", "no_activity", null)
            }
        } else {
            onError(
                "request_review_flow",
                requestResult.exception?.javaClass?.simpleName ?: "error",
                requestResult.exception,
            )
        }
    }
}
