/*
 * Bridges an ExoPlayer's tracks to the app's TrackController: analytics events build the audio,
 * subtitle and video-quality lists, and user choices become track selection overrides that are
 * written back through a parameters builder. attachPlayer must run first; it stores the player and
 * resets per-player state, and the handlers skip player work while it is null. onTracksChanged
 * refreshes the lists, calls onPrepared once, then applies a pending listener selection or reports
 * the current one. The first onVideoSizeChanged forces French audio. View size and smallest video
 * size are kept in limitRange and currentRange, so each caller of applyResolutionLimit reuses the
 * other's last value.
 */
package app.player

import android.content.Context
import android.view.View
import android.view.ViewParent
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.track.language.MultiLingualTrack
import app.track.language.MultiLingualTrackSet
import app.track.language.TrackController
import app.track.language.TrackLanguageResolver
import app.track.language.TrackListener
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import player.isUnitFrameRate
import playback.monitor.VideoSizeTracker
import java.util.Locale

/**
 * Implements TrackController for callers and AnalyticsListener for player events. The flags gate
 * behaviour: adaptive turns on resolution limiting, autoQuality lets onTracksChanged pick a video
 * track itself, and preferDescriptive routes subtitles through addTrackFiltered.
 */
open class ExoTrackController(
    private val context: Context,
    private val mediaTrackerDispatcher: MediaTrackerDispatcher,
    private val resolutionListener: VideoSizeTracker?,
    private val adaptive: Boolean,
    private val preferDescriptive: Boolean,
    private val autoQuality: Boolean,
    private val trackListener: TrackListener?
) : TrackController, AnalyticsListener {

    /**
     * Set only by attachPlayer; while it is null, handlers and override methods do no player work.
     */
    private var player: ExoPlayer? = null
    /**
     * Whether the last onTracksChanged found a handled video track that passes isUnitFrameRate.
     */
    private var videoSupported = false
    private var selectedAudioTrack: MultiLingualTrack? = null
    private var selectedTextTrack: MultiLingualTrack? = null
    /**
     * Guards applyDefaultFrenchAudio so it runs only on the first video size event after each
     * attachPlayer.
     */
    private var videoSizeReported = false
    /**
     * Stays true until the first onTracksChanged after attachPlayer, so
     * mediaTrackerDispatcher.onPrepared fires once per attached player.
     */
    private var firstTracksChange = true
    /**
     * Handled video qualities plus a trailing QualityAuto entry, rebuilt on each tracks change;
     * getVideoQualities hands out this live list.
     */
    private val videoQualities = ArrayList<VideoPixelQuality>()


    /**
     * Last value passed to setVideoQuality while a player was attached; attachPlayer resets it to
     * QualityAuto, and applyAutoVideoQuality never changes it.
     */
    private var selectedQuality: VideoPixelQuality = VideoPixelQuality.QualityAuto
    /**
     * Bitrates in the same order as the concrete quality entries, without the auto entry;
     * getLowestVideoBitrate reads them.
     */
    private val videoBitrates = ArrayList<Int>()
    private val audioTrackNames = ArrayList<MultiLingualTrack>()
    private val subtitleTrackNames = ArrayList<MultiLingualTrack>()
    /**
     * Smallest handled video size (width, height) from the last tracks change, or UNBOUNDED_RANGE
     * when none is known.
     */
    private var currentRange = UNBOUNDED_RANGE
    /**
     * Last player view size given to applyResolutionLimit; ZERO_RANGE until the view reports one,
     * which leaves the bounds unlimited.
     */
    private var limitRange = ZERO_RANGE
    /**
     * applyDefaultFrenchAudio tries these two codes in order, and findMatchingTrack compares them
     * case-insensitively.
     */
    private val defaultFrenchTrack = MultiLingualTrack("FRE", TrackLanguageResolver.resolveLanguageName(context, "FRE"))
    private val fallbackFrenchTrack = MultiLingualTrack("FRA", TrackLanguageResolver.resolveLanguageName(context, "FRA"))

    override fun getAudioTracks(): List<MultiLingualTrack> {
        // Returns a copy, so callers never see the list while it is cleared and refilled on the
        // next tracks change.
        return ArrayList(audioTrackNames)
    }

    /**
     * A null track does nothing. Otherwise the listener is told first, then the audio overrides on
     * the player are replaced; selectedAudioTrack changes only if the track matches a loaded audio
     * track.
     */
    override fun selectAudioTrack(track: MultiLingualTrack?) {
        track?.let {
            trackListener?.onAudioTrackSelected(it)
            player?.let { player ->
                val builder = player.trackSelectionParameters.buildUpon()
                applyAudioOverride(player, builder, it)
                player.trackSelectionParameters = builder.build()
            }
        }

    }

    override fun getSelectedSubtitle(): MultiLingualTrack? {
        return selectedTextTrack
    }

    /**
     * Unlike audio, null reaches the listener and, with a player, clears the text overrides and
     * sets selectedTextTrack to null. The track is stored before matching, then replaced by the
     * resolved copy with its real index if a text track matches.
     */
    override fun setSubtitleTrack(track: MultiLingualTrack?) {
        trackListener?.onSubtitleTrackSelected(track)
        player?.let { player ->
            selectedTextTrack = track
            val builder = player.trackSelectionParameters.buildUpon()
            applyTextOverride(player, builder, track)
            player.trackSelectionParameters = builder.build()
        }
    }

    override fun getSubtitleTracks(): List<MultiLingualTrack> {
        return ArrayList(subtitleTrackNames)
    }

    override fun getSelectedAudioTrack(): MultiLingualTrack? {
        return selectedAudioTrack
    }

    /**
     * Drops overrides of every type at once, so selection falls back to the player's own choice.
     */
    override fun clearOverrides2() {
        val currentPlayer = this.player;
        if (currentPlayer != null) {
            val trackSelectionParameters = currentPlayer.trackSelectionParameters;
            currentPlayer.trackSelectionParameters = trackSelectionParameters.buildUpon().clearOverrides().build();
        }
    }

    /**
     * Acts only when adaptive; the view size becomes limitRange and is combined with the stored
     * smallest video size.
     */
    fun onPlayerViewSizeChanged(playerView: View) {
        if (!this.adaptive) {
            return;
        }
        var width: Int = playerView.width;
        var height: Int = playerView.height;
        // Fall back to the parent's size while the view itself is not laid out yet
        if (width <= 0 && height <= 0) {
            val parent: ViewParent = playerView.parent;
            val view: View = parent as View;
            width = view.width;
            height = view.height;
        }
        // Reuses currentRange from the last tracks change; for example, a 960x540 view with a
        // 1280x720 smallest track gives bounds of 1280x720.
        applyResolutionLimit(
            Pair(
                width,
                height
            ), this.currentRange
        );
    }

    /**
     * Returns -1 when no video bitrates are known, for example before the first tracks change.
     */
    open fun getLowestVideoBitrate(): Int {
        return computeLowestBitrate(this.videoBitrates);
    }

    open fun asTrackController(): TrackController? {
        return this;
    }

    /**
     * Built from the format the player currently renders, so it can differ from selectedQuality;
     * null without a player or a video format.
     */
    open fun getCurrentVideoQuality(): VideoPixelQuality.Quality? {
        val currentPlayer = this.player;
        if (currentPlayer != null) {
            val videoFormat: Format? = currentPlayer.videoFormat;
            val format: Format? = videoFormat;
            if (format != null) {
                return VideoPixelQuality.Quality(
                    format.id,
                    format.width,
                    format.height,
                    format.bitrate
                );
            }

        }
        return null
    }

    /**
     * Not a copy: onTracksChanged clears and refills this list in place.
     */
    open fun getVideoQualities(): List<VideoPixelQuality> {
        return this.videoQualities;
    }

    /**
     * Ignored without an attached player. Lists are gathered into locals and then copied into the
     * fields, so earlier contents are replaced, not merged.
     */
    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        super.onTracksChanged(eventTime, tracks);
        val currentPlayer = this.player;
        if (currentPlayer != null) {
            val audioNames = ArrayList<MultiLingualTrack>();
            val subtitleNames = ArrayList<MultiLingualTrack>();
            // Holds the last video group's qualities, bitrates and smallest size; stays null when
            // there is no video group, and then the quality lists are only cleared.
            var qualityInfo: Triple<List<VideoPixelQuality.Quality>, List<Int>, Pair<Int, Int>>? = null
            var curVideoSupported = false
            tracks.getGroups().forEach { group ->
                when (group.getType()) {
                    C.TRACK_TYPE_VIDEO -> {
                        qualityInfo = collectQualityInfo(group)
                        // Once true it stays true for the rest of the loop, so one playable video
                        // group is enough.
                        curVideoSupported = curVideoSupported || hasSupportedFormat(group)
                    }
                    C.TRACK_TYPE_AUDIO -> {
                        val selectedAudio = collectAudioTracks(
                            context,
                            group,
                            audioNames
                        )
                        // Overwritten only when the group reports a selected track, so the
                        // previous selection survives groups that have none.
                        if (selectedAudio != null) {
                            selectedAudioTrack = selectedAudio
                        }
                    }
                    C.TRACK_TYPE_TEXT -> {
                        val selectedSubtitle = collectSubtitleTracks(
                            context,
                            group,
                            subtitleNames,
                            preferDescriptive
                        )
                        if (selectedSubtitle != null) {
                            selectedTextTrack = selectedSubtitle
                        }
                    }
                }

                // Auto selection runs only when a playable video track exists and the current
                // video frame rate is above 1 or -1, which is also the value used when there is no
                // format.
                if (autoQuality && curVideoSupported) {
                    val format: Format? = currentPlayer.videoFormat;
                    val frameRate: Float = format?.frameRate ?: -1.0f;
                    val f = frameRate;
                    if (f == -1.0f || f > 1.0f) {
                        applyAutoVideoQuality();
                    }
                }

                this.videoQualities.clear();
                this.videoBitrates.clear();
                // QualityAuto is appended after the concrete qualities, so the auto entry is
                // always last.
                qualityInfo?.let { (qualities, bitrates, range) ->
                    this.videoQualities.addAll(VideoPixelQuality.fromQualities(qualities))
                    this.videoQualities.add(VideoPixelQuality.QualityAuto);
                    this.videoBitrates.addAll(bitrates)
                    // Keeps the stored view size and swaps in this content's smallest video size.
                    if (this.adaptive) {
                        applyResolutionLimit(this.limitRange, range)
                    }
                }
                this.videoSupported = curVideoSupported;
                this.audioTrackNames.clear()
                this.audioTrackNames.addAll(audioNames)
                this.subtitleTrackNames.clear()
                this.subtitleTrackNames.addAll(subtitleNames)
                if (this.firstTracksChange) {
                    this.firstTracksChange = false;
                    mediaTrackerDispatcher.onPrepared();
                }
            }
            val listener = this.trackListener;
            if (listener != null) {
                // A pending selection from the listener wins and is applied instead of a report;
                // applyMultiLingualTrackSet notifies the listener itself.
                val pendingSelection = listener.consumePendingSelection();
                if (pendingSelection != null) {
                    applyMultiLingualTrackSet(pendingSelection);
                } else {
                    listener.onTracksUpdated(this.selectedAudioTrack, this.selectedTextTrack);
                }
            }
        }
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        super.onVideoSizeChanged(eventTime, videoSize)
        // Sizes reach the resolution tracker on every event, even without a player.
        val listener = this.resolutionListener;
        if (listener != null) {
            listener.confirmFormat(videoSize.width, videoSize.height);
        }
        // The first size after attachPlayer triggers the forced French audio; later size changes
        // leave audio alone.
        if (!this.videoSizeReported) {
            this.videoSizeReported = true;
            applyDefaultFrenchAudio();
        }
    }

    open fun getVideoQuality(): VideoPixelQuality {
        return selectedQuality
    }
    /**
     * Does nothing without a player, and then value is not stored either. Overrides of type 2 are
     * cleared first, so QualityAuto just leaves video selection to the player.
     */
    open fun setVideoQuality(value: VideoPixelQuality) {
        val currentPlayer = this.player;
        if (currentPlayer != null) {
            this.selectedQuality = value;
            val trackSelectionParametersBuilder = currentPlayer.trackSelectionParameters.buildUpon().clearOverridesOfType(2)
            if (value != VideoPixelQuality.QualityAuto) {

                // Each video group gets an override that lists the indices whose Quality equals
                // value and whose frame rate is -1 or above 1; every matching index also reports
                // its bitrate.
                currentPlayer.currentTracks.groups.forEach { group ->

                            if(group.type == C.TRACK_TYPE_VIDEO) {
                                var mediaTrackGroup = group.mediaTrackGroup
                                val indicesList = ArrayList<Int>()

                                    for (index in 0 until group.length) {
                                        val format = mediaTrackGroup.getFormat(index)
                                        val quality = VideoPixelQuality.Quality(format.id, format.width, format.height, format.bitrate)
                                        if (quality == value) {
                                            val frameRate = format.frameRate
                                            if (frameRate > 1.0f || frameRate == -1.0f) {
                                                    mediaTrackerDispatcher.reportVideoBitrate(format.bitrate);
                                                    indicesList.add(index)
                                                }

                                           }
                                }
                                trackSelectionParametersBuilder.addOverride(
                                    TrackSelectionOverride(
                                        mediaTrackGroup,
                                        indicesList
                                    )
                                )
                            }

                }
            }
            currentPlayer.trackSelectionParameters = trackSelectionParametersBuilder.build()
        }
    }

    /**
     * Must run before player events matter: it resets every per-player field so that state from an
     * earlier player cannot carry over. Passing null detaches.
     */
    fun attachPlayer(value: ExoPlayer?) {
        this.player = value;
        this.selectedQuality = VideoPixelQuality.QualityAuto;
        this.videoQualities.clear();
        this.videoBitrates.clear();
        this.audioTrackNames.clear();
        this.subtitleTrackNames.clear();
        this.videoSupported = false;
        this.firstTracksChange = true;
        this.selectedAudioTrack = null;
        this.selectedTextTrack = null;
        this.videoSizeReported = false;
        this.currentRange = UNBOUNDED_RANGE;
        this.limitRange = ZERO_RANGE;
    }

    // Bounds are lifted entirely unless the view size is valid, at most 1080 wide and a real
    // video range is known; a view smaller than the smallest video track is raised to that track.
    private fun applyResolutionLimit(limit: Pair<Int, Int>, range: Pair<Int, Int>) {
        // Both values are stored first, so the next caller (a view change or a tracks change) can
        // reuse the value it does not supply.
        this.limitRange = limit;
        this.currentRange = range;
        var bounds: Pair<Int, Int> = limit;
        // Examples: a 1920x1080 view fails the 1080-width test and gets Int.MAX_VALUE bounds; a
        // 1024x576 view against a 640x360 smallest track keeps 1024x576; an 800x450 view against a
        // 1280x720 one is raised to 1280x720.
        if (limit.first > 0 && limit.second > 0 && limit.first <= 1080 && range != UNBOUNDED_RANGE) {
            if (limit.first < range.first || limit.second < range.second) {
                bounds = range;
            }
        } else {
            bounds = Pair(Int.MAX_VALUE, Int.MAX_VALUE);
        }
        val listener = this.resolutionListener;
        if (listener != null) {
            listener.setMaxBounds(bounds);
        }
    }

    /**
     * Candidates are tried in order, and a null language never matches. By precedence the test is
     * index == -1 OR (both index and group equal), so index -1 accepts any position. For example,
     * technicalName "FRE" matches language "fre" at any index when its index is -1. The result is
     * a copy carrying the real index and group id.
     */
    private fun findMatchingTrack(
        language: String?,
        index: Int,
        groupId: String,
        vararg candidates: MultiLingualTrack
    ): MultiLingualTrack? {
        val lang = language ?: return null;
        val locale = Locale.ROOT;
        val normalized = lang.uppercase(locale);

        for (candidate in candidates) {
            val candidateLang = candidate.technicalName.uppercase(locale);
            if (normalized == candidateLang) {
                if (candidate.index == -1 || candidate.index == index && candidate.groupIndex == groupId) {
                    return candidate.copy(index = index, groupIndex = groupId);
                }
            }
        }
        return null;
    }

    /**
     * Clears overrides of type 2. In each video group it then lists the handled tracks that pass
     * isUnitFrameRate and whose bitrate is lower than every earlier accepted one; bestFormat is
     * shared across groups. Example: bitrates 3000, 5000, 1000 give indices 0 and 2 and report
     * 3000, then 1000.
     */
    private fun applyAutoVideoQuality() {
        val playerRef = this.player;
        if (playerRef != null) {
            val value = playerRef.trackSelectionParameters;
            val builder = value.buildUpon().clearOverridesOfType(2);
            var bestFormat: Format? = null;

            playerRef.currentTracks.getGroups()
                .forEach { group: Tracks.Group ->
                    val indices = arrayListOf<Int>()
                    if (group.getType() == C.TRACK_TYPE_VIDEO) {

                        for (index in 0 until group.length ) {
                            if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                            val format =  group.getMediaTrackGroup().getFormat(index);

                                if (format.isUnitFrameRate()) {
                                    val currentFormat =  bestFormat
                                    val shouldReplace =  currentFormat == null || currentFormat.bitrate > format.bitrate;

                                    if (shouldReplace) {
                                        indices.add(index)
                                        mediaTrackerDispatcher.reportVideoBitrate(format.bitrate);
                                        bestFormat = format;

                                    }

                                }
                            }}

                        // An override is added for every video group, even when indices is empty.
                        builder.addOverride(TrackSelectionOverride(group.mediaTrackGroup, indices))
                    }


                }
            playerRef.trackSelectionParameters = builder.build();

        }
    }

    /**
     * Called once per attached player from onVideoSizeChanged; each audio track is tried against
     * FRE, then FRA.
     */
    private fun applyDefaultFrenchAudio() {
        val currentPlayer = this.player;
        if (currentPlayer != null) {
            val trackSelectionParameters = currentPlayer.trackSelectionParameters;

            val builder = trackSelectionParameters.buildUpon()
            applyAudioOverride(currentPlayer,builder, defaultFrenchTrack, fallbackFrenchTrack)

            currentPlayer.trackSelectionParameters = builder.build();
        }
    }


    /**
     * Replaces all audio overrides. Each audio track that matches a candidate sets
     * selectedAudioTrack and adds an override. addOverride is keyed by the media track group, so a
     * later match in the same group replaces the earlier one, and selectedAudioTrack ends as the
     * last match overall. With no match, the audio overrides are simply cleared.
     */
    private fun applyAudioOverride(
        currentPlayer: ExoPlayer,
        builder: TrackSelectionParameters.Builder,
        vararg candidates: MultiLingualTrack
    ) {

        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)

        currentPlayer.currentTracks.getGroups()
            .forEach { group: Tracks.Group ->
                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    val mediaTrackGroup = group.getMediaTrackGroup()
                    val groupLength = mediaTrackGroup.length



                        for (index in 0 until groupLength ) {
                            val language = group.getTrackFormat(index).language
                            val id = group.getMediaTrackGroup().id
                            findMatchingTrack(
                                language,
                                index,
                                id,
                                *candidates
                            )?.let { matchedTrack ->
                                selectedAudioTrack = matchedTrack
                                builder.addOverride(
                                    TrackSelectionOverride(group.getMediaTrackGroup(),
                                        listOf(index)
                                    )
                                )

                        }


                    }



                }
            }

    }

    /**
     * Clears the text overrides, and a null track stops there. Otherwise the first matching text
     * track across all groups is kept, and the override and selectedTextTrack are set only while
     * iterating the group whose id equals that match's group id.
     */
    private fun applyTextOverride(
        currentPlayer: ExoPlayer,
        builder: TrackSelectionParameters.Builder,
        track: MultiLingualTrack?,
    ) {

        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)

        if(track != null) {
            // The first match is kept across all text groups
            var firstMatch: MultiLingualTrack? = null

            currentPlayer.currentTracks.getGroups()
                .forEach { group: Tracks.Group ->
                    if (group.getType() == C.TRACK_TYPE_TEXT) {
                        val mediaTrackGroup = group.getMediaTrackGroup()
                        val groupLength = mediaTrackGroup.length

                        for (index in 0 until groupLength ) {
                            val defaultAssigned = firstMatch
                            val trackFormat = group.getTrackFormat(index)
                            val language = trackFormat.language
                            val id = group.getMediaTrackGroup().id
                            findMatchingTrack(
                                language,
                                index,
                                id,
                                track
                            )?.let { matchedTrack ->
                                if (defaultAssigned == null) {
                                    firstMatch = matchedTrack
                                }
                            }
                        }
                        val chosen: MultiLingualTrack? = firstMatch
                        if(chosen != null && chosen.groupIndex == mediaTrackGroup.id) {
                            selectedTextTrack = chosen;
                            builder.addOverride(
                                TrackSelectionOverride(
                                    mediaTrackGroup,
                                    listOf(chosen.index)
                                )
                            )
                        }

                    }



                }

        }

    }

    /**
     * Listeners hear the requested tracks before the player is touched, even when there is no
     * player. Both overrides go into one builder and are applied together.
     */
    open fun applyMultiLingualTrackSet(trackSet: MultiLingualTrackSet) {
        trackSet.audioTrack?.let {
            trackListener?.onAudioTrackSelected(it)
        }
        trackListener?.onSubtitleTrackSelected(trackSet.subtitleTrack)

        val currentPlayer = this.player;
        if (currentPlayer != null) {
            val value = currentPlayer.getTrackSelectionParameters()
            val builder = value.buildUpon()
            // Subtitles are reapplied when they differ from the current one, or when they are the
            // same but still unresolved (index -1); a null subtitle leaves text selection
            // unchanged.
            if (trackSet.subtitleTrack != null && !trackSet.subtitleTrack.isSameTrackAs(selectedTextTrack)) {
                applyTextOverride(currentPlayer,builder, trackSet.subtitleTrack )
            } else if (trackSet.subtitleTrack != null && trackSet.subtitleTrack.isSameTrackAs(selectedTextTrack) && selectedTextTrack?.index == -1) {
                applyTextOverride(currentPlayer,builder, trackSet.subtitleTrack )
            }
            // A null audio track passes this test but the let below skips it, so it changes
            // nothing. Otherwise audio follows the same different-or-unresolved rule as subtitles.
            if (trackSet.audioTrack == null || !trackSet.audioTrack.isSameTrackAs(selectedAudioTrack) || (trackSet.audioTrack.isSameTrackAs(
                    selectedAudioTrack
                ) && selectedAudioTrack?.index == -1)
            ) {
                trackSet.audioTrack?.let {
                    applyAudioOverride(currentPlayer,builder, it )
                }
            }
            currentPlayer.setTrackSelectionParameters(builder.build())
        }
    }


  /**
   * Stops at the first handled track that passes isUnitFrameRate.
   */
  private  fun hasSupportedFormat(group: Tracks.Group): Boolean {
        for (index in 0 until group.getMediaTrackGroup().length ) {
            if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                val format  = group.getMediaTrackGroup().getFormat(index)
                if (format.isUnitFrameRate()) {
                    return true
                }
            }
        }
        return false
  }
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ExoTrackController::class.java)

        /**
         * The area Int.MAX_VALUE * 1 is larger than any real track area, so the first track in
         * collectQualityInfo replaces it; applyResolutionLimit treats this exact pair as "no known
         * range".
         */
        private val UNBOUNDED_RANGE: Pair<Int, Int> = Pair(Int.MAX_VALUE, 1)
        private val ZERO_RANGE: Pair<Int, Int> = Pair(0, 0)


        /**
         * Minimum over the list, or -1 for an empty list; for example, [3000, 800, 1500] returns
         * 800.
         */
        private fun computeLowestBitrate(bitrates: List<Int>): Int {
            var lowest: Int = -1;
            for (next in bitrates) {
                if (lowest < 0 || lowest > next) {
                    lowest = next;

                }
            }
            return lowest;
        }


        /**
         * Adds every handled audio track that has a language, with its index inside the group;
         * returns the last one the player reports as selected, or null.
         */
        private fun collectAudioTracks(
            context: Context,
            group: Tracks.Group,

            list: MutableList<MultiLingualTrack>
        ): MultiLingualTrack? {
            var curSelected: MultiLingualTrack? = null;
            for (index in 0 until group.getMediaTrackGroup().length ) {
                if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                    val format =  group.getMediaTrackGroup().getFormat(index)

                    val language = format.language
                    val value = language
                    if (language != null) {
                        val multiLingualTrack = MultiLingualTrack(
                            value,
                            TrackLanguageResolver.resolveLanguageName(context, value),
                            index,
                            group.getMediaTrackGroup().id
                        )
                        list.add(multiLingualTrack);

                        curSelected = if (group.isTrackSelected(index)) {
                            multiLingualTrack;
                        } else {
                            curSelected;

                        }

                    }
                }
            }
            return curSelected;
        }


        /**
         * Collects tracks the same way as collectAudioTracks, plus a roleFlags test whose result
         * goes into the display name and the track. With preferDescriptive, tracks pass through
         * addTrackFiltered instead of going straight into the list.
         */
        private fun collectSubtitleTracks(
            context: Context,
            group: Tracks.Group,
            list: MutableList<MultiLingualTrack>,
            preferDescriptive: Boolean
        ): MultiLingualTrack? {
            var curSelected: MultiLingualTrack? = null;

            for (index in 0 until group.getMediaTrackGroup().length ) {

                if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                    val format = group.getMediaTrackGroup().getFormat(index)
                    val language = format.language
                    val value = language
                    if (value != null) {
                        val isAudioDescription: Boolean = isAudioDescription(format);

                        val multiLingualTrack  = MultiLingualTrack(
                            value,
                            TrackLanguageResolver.resolveLanguageName(
                                context,
                                value,
                                isAudioDescription
                            ),
                            index,
                            group.getMediaTrackGroup().id,
                            isAudioDescription
                        );
                        if (preferDescriptive) {
                            addTrackFiltered(multiLingualTrack, list);

                        } else {
                            list.add(multiLingualTrack);

                        }

                        curSelected = if (group.isTrackSelected(index)) {
                            multiLingualTrack;
                        } else {
                            curSelected;

                        }
                    }
                }
            }
            return curSelected;
        }

        /**
         * Keeps handled tracks whose frame rate is -1 or above 1, and range follows the smallest
         * width*height. Example: 1920x1080 then 1280x720 gives a range of 1280x720 and bitrates in
         * track order.
         */
        private fun collectQualityInfo(
            group: Tracks.Group
        ): Triple<List<VideoPixelQuality.Quality>, List<Int>, Pair<Int, Int>> {

            val qualities = ArrayList<VideoPixelQuality.Quality>();
            val bitrates = ArrayList<Int>();
            var range = UNBOUNDED_RANGE;

            for (index in 0 until group.getMediaTrackGroup().length ) {
                if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                    val format =  group.getMediaTrackGroup().getFormat(index)


                    val quality =  VideoPixelQuality.Quality(format.id, format.width, format.height, format.bitrate)
                    val frameRate = format.frameRate
                    if (frameRate > 1.0f || frameRate == -1.0f) {
                        bitrates.add(format.bitrate);
                        qualities.add(quality);

                        if (format.width * format.height < range.first * range.second) {
                            range = Pair(format.width, format.height);

                        }
                    }
                }
            }
            return  Triple(qualities, bitrates, range)

        }

      /**
       * True when bit 2048 of roleFlags is set.
       */
      private  fun isAudioDescription(format: Format): Boolean {
          val enhancedDialogIntelligibilityFlag = 2048;
          return (format.roleFlags and enhancedDialogIntelligibilityFlag) != 0;
      }




      // "se" tracks are skipped once an "se" or enhanced French track is listed;
      // an enhanced French track replaces any "se" track; other languages are de-duplicated.
      private  fun addTrackFiltered(
            track: MultiLingualTrack,
            list: MutableList<MultiLingualTrack>
        ) {
            if (track.technicalName == "se") {
                for (existing in list) {
                    if (existing.technicalName == "se" ||
                        (existing.technicalName == "fr" && existing.hasEnhancedDialogIntelligibilityRoleFlag)) {
                        return;
                    }
                }
                list.add(track);


            } else if (track.technicalName == "fr" && track.hasEnhancedDialogIntelligibilityRoleFlag) {
                // Removal happens before the duplicate check, so an enhanced French track clears
                // "se" entries even when it is then dropped as a duplicate.
                list.removeIf { currentTrack ->
                    isSwedish(currentTrack)
                }
                for (existing in list) {
                    if (existing.technicalName == "fr" && existing.hasEnhancedDialogIntelligibilityRoleFlag) {
                        return;
                    }
                }
                list.add(track);




            } else  {
                // Duplicates are judged by technicalName alone, so the first track listed for a
                // language wins; a plain "fr" arriving after an enhanced one is dropped.
                for (existing in list) {
                    if (existing.technicalName == track.technicalName){
                        return;

                    }
                }
                list.add(track);

            }
        }

      private  fun isSwedish(track: MultiLingualTrack): Boolean {
          return track.technicalName == "se";
      }
    }
}
