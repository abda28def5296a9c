/*
 * Wraps Play Integrity's preparation step in a suspending function. A standard integrity manager
 * is created from the context and asked to prepare a token provider for the cloud project number.
 * The task's completion then resumes the waiting coroutine with that provider or with the failure.
 */
package app.integrity

import android.content.Context
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Prepares a Play Integrity token provider for the given cloud project.
 */
object IntegrityTokenFetcher {

    /**
     * Suspends until the provider is ready; a failure of the preparation is thrown.
     */
    suspend fun fetchToken(context: Context, cloudProjectNumber: Long): StandardIntegrityTokenProvider =
        suspendCancellableCoroutine { continuation ->
            IntegrityManagerFactory.createStandard(context)
                .prepareIntegrityToken(PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(cloudProjectNumber).build())
                .addOnCompleteListener(Runnable::run) { task ->
                    if (task.isSuccessful) {
                        // Runnable::run makes the listener run on the thread that completes the
                        // task, so the coroutine resumes from there; a resume after cancellation
                        // is ignored by the continuation.
                        continuation.resume(task.result)
                    } else {
                        // A failed task that carries no exception still ends the call, with an
                        // IllegalStateException.
                        continuation.resumeWithException(task.exception ?: IllegalStateException("integrity"))
                    }
                }
        }
}
