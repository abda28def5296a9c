package trailer

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.media3.common.util.UnstableApi
import app.core.AnalyticsEvents
import app.core.NetworkUtils
import app.extension.formatDuration
import app.fip.ContentDetailViewModel
import app.player2.BasePlayerFragment
import app.player2.PlayerOverlay
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.v2.model.MediaStream
import java.util.concurrent.TimeUnit

/**
 * Fragment en charge de la lecture d'une bande-annonce (Trailer) d'un VOD
 */
@OptIn(UnstableApi::class)
open class TrailerFragment : BasePlayerFragment() {

    /**
     * Companion object : Classe statique associée à la classe Fragment
     *
     * Elle construit les arguments transmis au Fragment lors de sa création :
     * les détails du contenu dont la bande-annonce doit être lue.
     */
    companion object {
        /**
         * Logger de la classe
         */
        private val logger = LoggerFactory.getLogger(TrailerFragment::class.java)

        /**
         * Transmission des arguments
         */
        fun createArguments(contentDetails: ContentDetails): Bundle {
            val arguments = Bundle()
            // The key must match the one read back in onViewCreated.
            arguments.putParcelable("bkp_content_detail", contentDetails)
            return arguments
        }
    }

    /**
     * ViewModel du contenu, partagé avec le Fragment parent
     */
    private val viewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = {
            ContentDetailViewModel.factory
        }
    )

    /**
     * Seek en cours sur la barre de progression
     */
    private var seeking = false

    /**
     * Position de lecture
     */
    private var resumePosition: Long? = null

    /**
     * Détails du contenu
     */
    private var contentDetails: ContentDetails? = null

    /**
     * Classe utilisé pour la définition du listener du SeekBar
     */
    private inner class SeekListener : SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

        private var lastProgress = 0

        /**
         * Returning true consumes the touch, so the bar cannot be dragged while there is no
         * player.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean =
            mediaPlayer == null

        /**
         * @see SeekBar.OnSeekBarChangeListener.onProgressChanged
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // The left label follows the bar's progress, both during a drag and on each 1 s
            // refresh.
            playerUiController?.getLeftTimeText()?.text = progress.toLong().formatDuration()
        }

        /**
         * @see SeekBar.OnSeekBarChangeListener.onStartTrackingTouch
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
            lastProgress = seekBar.progress
            // A timeout of 0 keeps the controls visible for the whole drag; the 5 s auto-hide
            // comes back once the drag ends.
            binding?.playerView?.controllerShowTimeoutMs = 0
        }

        /**
         * @see SeekBar.OnSeekBarChangeListener.onStopTrackingTouch
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            playerUiController?.finishSeek()
            // The bar's max and progress are fed from contentDuration and contentPosition, so its
            // value is passed back to the player in the same units.
            mediaPlayer?.seekTo(seekBar.progress.toLong())
            binding?.playerView?.controllerShowTimeoutMs = 5_000
        }
    }

    private val seekListener = SeekListener()

    /**
     * Surcharge de la méthode de base : hors seek en cours, la position et la durée
     * de la barre de progression sont rafraîchies, puis la tâche est replanifiée après 1s
     *
     * @see BasePlayerFragment.cancelHideControls
     */
    override fun cancelHideControls() {
        super.cancelHideControls()

        // While the user drags, the bar is not refreshed, so the thumb stays where the finger put
        // it instead of jumping back to the playback position.
        if (!seeking) {
            val currentPosition: Long
            val duration: Long

            val player = mediaPlayer
            if (player != null) {
                currentPosition = player.contentPosition
                duration = player.contentDuration
            } else {
                currentPosition = 0
                duration = 0
            }

            playerUiController?.getSeekBar()?.also {
                // Max is set before progress because the SeekBar clamps progress to the current
                // max; the other order could clip the new position to the old duration.
                it.max = duration.toInt()
                it.progress = currentPosition.toInt()
            }
        }

        // Replanification de la tâche après 1s
        if (isAdded && !isStopped) {
            mainHandler.postDelayed(
                hideControlsRunnable,
                TimeUnit.SECONDS.toMillis(1)
            )
        }
    }

    /**
     * Lance le chargement de la bande-annonce
     *
     * @see BasePlayerFragment.playContent
     */
    override fun playContent() {
        loadTrailer()
    }

    /**
     * Affiche la durée totale du contenu dans le libellé de droite
     *
     * @see BasePlayerFragment.resetPlayerUi
     */
    override fun resetPlayerUi() {
        // Libellé de droite
        mediaPlayer?.player?.let { player ->
            val duration = player.duration.formatDuration()
            playerUiController?.getRightTimeText()?.apply {
                text = duration
            }
        }
    }

    /**
     * Surcharge de la méthode onPause() : mémorise la position de lecture
     */
    override fun onPause() {
        mediaPlayer?.let {
            // The position saved here is used by the next loadTrailer call to resume the trailer.
            resumePosition = it.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    /**
     * Surcharge de la méthode onViewCreated()
     *
     * Lecture des arguments, configuration de l'overlay (mode de seek, listeners, description)
     * puis chargement de la bande-annonce
     *
     * @see BasePlayerFragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lecture des détails du contenu depuis les arguments
        arguments?.run {
            if (containsKey("bkp_content_detail")) {
                contentDetails = BundleCompat.getParcelable(this, "bkp_content_detail", ContentDetails::class.java)
            }
        }

        // Définition du mode de seek (VOD)
        playerUiController?.setSeekMode(PlayerOverlay.SeekMode.VOD)

        // Définition du listener de seekbar
        playerUiController?.setSeekListenersWithFlag(seekListener, seekListener, false)

        // Ajout de la description
        contentDetails?.let {
            playerUiController?.setDescription("Bande-annonce : " + it.title)
        }

        loadTrailer()
    }

    /**
     * Définition du nouveau stream dans le player
     */
    private fun loadTrailer() {
        val content = contentDetails?.let { viewModel.toMediaContent(it, null, null) }
        // Without content details, an empty trailer list is requested.
        val trailers = contentDetails?.trailers ?: emptyList()
        val streams = viewModel.observeMediaStreams(content, trailers)
        streams.observe(viewLifecycleOwner) {
            when (it) {
                is DataResult.Success -> {
                    val mediaStream = it.result as MediaStream
                    // Without a player, the stream is ignored and the saved position is kept.
                    mediaPlayer?.also { exoPlayer ->
                        // Reprise à la position mémorisée si elle est positive
                        val startPosition = resumePosition?.takeIf { position -> position > 0L } ?: 0L
                        playerView?.let { videoView -> exoPlayer.setVideoView(videoView) }
                        exoPlayer.playMediaStream(mediaStream, false, false, startPositionMs = startPosition)
                        this.mediaStream = mediaStream
                        // The saved position is cleared once used, so a later load starts from 0
                        // unless the fragment was paused again.
                        resumePosition = null
                    }
                }
                is DataResult.Failure -> {
                    val context = requireContext()
                    showErrorMessage(NetworkUtils.getNetworkMessage(context))
                    cancelPendingHide()

                    AnalyticsEvents.trackProductError(
                        requireContext(),
                        contentDetails?.id ?: "",
                        "TRAILER",
                        "PLAYER",
                        it.error as? DataError<*>
                    )
                }
            }
        }
    }
}
