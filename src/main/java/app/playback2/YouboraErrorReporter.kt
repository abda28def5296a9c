package app.playback2

import com.dalrera.android.tv.v2.model.Criticality
import com.dalrera.android.tv.v2.model.MediaPlayerError
import analytics.YouboraPlugin
import org.slf4j.LoggerFactory

/**
 * Handles error reporting to Youbora.
 *
 * Processes player errors and decides what to report based on criticality,
 * applies filters, and routes errors to appropriate Youbora error reporting methods.
 */
internal class YouboraErrorReporter(
    private val plugin: YouboraPlugin,
    private val youboraCallback: PlayerListener
) {

    /**
     * Ensures the content resource is set in Youbora options.
     * Called before error reporting.
     */
    private fun ensureMediaTitle() {
        // Only a null resource is replaced. A resource already set, for instance by
        // onRequestBlocked, is kept.
        if( plugin.getOptions().getContentResource() == null ) {
            plugin.getOptions().setContentResource( "" )
        }
    }

    /**
     * Handle player error with proper criticality-based reporting.
     *
     * Criticality levels:
     * - FATAL: Reported with the exception when there is one, otherwise as text error
     * - NON_FATAL: Uses text error reporting only
     * - Others: Not reported
     *
     * @param mediaPlayerError The error to report to Youbora
     */
    fun handlePlayerError(mediaPlayerError: MediaPlayerError) {
        ensureMediaTitle()

        // Errors rejected by isAvailable are dropped entirely, and their metadata is not stored
        // either.
        if( youboraCallback.isAvailable( mediaPlayerError ) ) {
            when ( mediaPlayerError.criticality ) {
                Criticality.FATAL -> {
                    mediaPlayerError.metadata
                    // The metadata is stored in the options and also passed in the call, both as
                    // its string form. Null metadata becomes the text "null".
                    plugin.getOptions().setErrorMetadata( "${mediaPlayerError.metadata}" )
                    // Prefer the wrapped cause when it is an Exception
                    val cause: Exception? = mediaPlayerError.exception?.let {
                        // If the wrapper holds an IOException as its cause, the IOException is
                        // reported. If the cause is null or a non-Exception Throwable, the wrapper
                        // itself is reported. With no exception at all, cause stays null.
                        val cause = it.cause
                        if (cause !is Exception) {
                            it
                        } else {
                            cause
                        }
                    }

                    // Exception available: report with exception details
                    if (cause != null) {
                        plugin.fireFatalError(
                            mediaPlayerError.message,
                            mediaPlayerError.code,
                            "${mediaPlayerError.metadata}",
                            cause
                        )
                    } else {
                        // No exception: report with error code only
                        plugin.fireError(
                            mediaPlayerError.message,
                            mediaPlayerError.code,
                            "${mediaPlayerError.metadata}",
                        )
                    }
                }
                // Non-fatal errors never carry an exception, even when one is present.
                Criticality.NON_FATAL -> {
                    // Non-fatal: use text error reporting only
                    mediaPlayerError.metadata
                    plugin.getOptions().setErrorMetadata( "${mediaPlayerError.metadata}" )
                    plugin.fireError(
                        mediaPlayerError.message,
                        mediaPlayerError.code,

                        "${mediaPlayerError.metadata}",
                    )
                }
                else -> {
                    // Other criticalities are not reported
                }
            }
        }
    }

    /**
     * Forward the exception to the Youbora callback.
     *
     * @param mediaPlayerError The error context
     * @param exception The exception to report
     */
    fun reportException(mediaPlayerError: MediaPlayerError, exception: Exception) {
        // Only the exception is forwarded. The error context is not sent to the plugin from here.
        youboraCallback.onError( exception )
    }

    companion object {
        private val logger = LoggerFactory.getLogger( YouboraErrorReporter::class.java )
    }
}
