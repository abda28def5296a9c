/*
 * Fills a rail item's content details block from a ContentDetails record and its optional
 * Gen8ContentOptions, showing or hiding each row depending on whether its data is present. bind is
 * the single entry point: it sets the header rows directly, passes the episode, championship and
 * description rows to private helpers, and picks ratings by provider before toggling the notation
 * container. The holder keeps the previously bound record, so the description's expand state is
 * only reset and remeasured when the content id changes. The line count is read in a posted
 * runnable after layout. Clicks on the more-episodes and toggle views go to a
 * ContentActionListener that setListener attaches and release clears.
 */
package app.broadcast.rail

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.base.Drawables
import app.base.ResourceIds
import app.base.ViewIds
import app.browse.NotationProvider
import app.content.ContentType
import app.content.Provider
import app.core.DateUtils
import app.extension.StringExtension.capitalize
import app.extension.describeCastings
import app.extension.extendTouchArea
import app.extension.StringExtension.fromHtmlSafe
import app.extension.getBadgeResource
import app.extension.getOptionLabel
import app.extension.getStartTimeLabel
import app.extension.isRecentlyStarted
import app.extension.joinWithComma
import app.extension.setGone
import app.extension.setVisible
import app.product.Gen8ContentOptions
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.app.widget.FipStarsNotationView
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holder for content details data
 *
 * Binds to:
 *
 * e.g
 *
 * |---------------------------------
 * | diffusionTextView  liveIcon
 * | typeTextView  parentalRatingIcon  yearTextView  durationTextView
 * | episodeInfoTextView  moreEpisodesTextView|
 * | championshipTextView|
 * | notationsView|
 * | descriptionAndCastingTextView|
 * --------------------------------|
 *
 */
class ContentDetailsViewHolder(view: View, private val expandable: Boolean) : FipViewHolder(view) {

    /**
     * Each state is named after the label its toggle button shows. SHOW_MORE truncates the text to
     * three lines and offers expansion. SHOW_LESS shows every line and offers collapse. HIDDEN
     * removes the button.
     */
    private enum class DescriptionState {
        SHOW_MORE,
        SHOW_LESS,
        HIDDEN
    }

    companion object {
        /**
         * Layout the holder is meant to inflate; every ViewIds lookup below must resolve in it.
         */
        val VIEW_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_content_details
        private val LOGGER: Logger = LoggerFactory.getLogger(ContentDetailsViewHolder::class.java)
    }

    /**
     * Null means the holder is not expandable; its state is chosen from the line count measured
     * for each new content. Expandable holders start in SHOW_LESS, which shows the full text, and drop to
     * HIDDEN when it fits in three lines.
     */
    private var descriptionState: DescriptionState? = if (expandable) DescriptionState.SHOW_LESS else null

    /**
     * Current binded content detail record
     */
    private var contentDetail: ContentDetails? = null

    /**
     * Widgets
     */
    private val notationsView = itemView.findViewById<ConstraintLayout>(ViewIds.notationsView)!!
    /**
     * The provider logo is shared by the press and spectator rows. Either show function reveals
     * it, and bind hides it only when both ratings are missing.
     */
    private val notationAllocineImg: ImageView = itemView.findViewById<ImageView>(ViewIds.notationAllocineImg)!!

    // Press notation
    private val notationAllocinePressText: TextView = itemView.findViewById<TextView>(ViewIds.notationAllocinePressText)!!
    /**
     * Each lookup runs once at construction, and the !! throws if the inflated layout lacks the
     * id.
     */
    private val notationAllocinePress: FipStarsNotationView = itemView.findViewById<FipStarsNotationView>(ViewIds.notationAllocinePress)!!

    // Spectator notation
    private val notationAllocineSpectatorText: TextView = itemView.findViewById<TextView>(ViewIds.notationAllocineSpectatorText)!!
    private val notationAllocineSpectator: FipStarsNotationView = itemView.findViewById<FipStarsNotationView>(ViewIds.notationAllocineSpectator)!!

    private val notationTelecablePressText: TextView = itemView.findViewById<TextView>(ViewIds.notationTelecablePressText)!!
    private val notationTelecablePress: FipStarsNotationView = itemView.findViewById<FipStarsNotationView>(ViewIds.notationTelecablePress)!!

    /**
     * Holds the joined description, critical text, second-provider text and casting, rendered from
     * HTML.
     */
    private val descriptionAndCastingTextView = itemView.findViewById<TextView>(ViewIds.descriptionAndCastingText)!!
    /**
     * Toggle button under the description; its label, arrow and visibility come only from
     * applyDescriptionState.
     */
    private val moreDescriptionAndCastingTextView = itemView.findViewById<TextView>(ViewIds.moreDescriptionAndCastingText)!!

    /**
     * First header row: start time and availability, joined by a slash.
     */
    private val diffusionTextView: TextView = itemView.findViewById<TextView>(ViewIds.diffusionText)!!
    private val liveIcon: ImageView = itemView.findViewById<ImageView>(ViewIds.liveIcon)!!
    private val newIcon: TextView = itemView.findViewById<TextView>(ViewIds.newIcon)!!

    private val typeTextView: TextView = itemView.findViewById<TextView>(ViewIds.typeText)!!
    private val parentalRatingIcon: ImageView = itemView.findViewById<ImageView>(ViewIds.parentalRatingIcon)!!
    private val yearTextView: TextView = itemView.findViewById<TextView>(ViewIds.yearText)!!
    private val durationTextView = itemView.findViewById<TextView>(ViewIds.durationText)!!

    private val subtitleTextView = itemView.findViewById<TextView>(ViewIds.subtitleText)!!
    private val episodeInfoTextView = itemView.findViewById<TextView>(ViewIds.episodeInfoText)!!
    /**
     * Shared by bindEpisodeInfo and the pack check in bind. Whichever of them runs last sets its
     * text and click target.
     */
    private val moreEpisodesTextView = itemView.findViewById<TextView>(ViewIds.moreEpisodesText)!!

    private val championshipTextView: TextView = itemView.findViewById<TextView>(ViewIds.championshipText)!!

    /**
     * Stays null until setListener is called and returns to null in release. Click handlers read
     * it through ?., so clicks made while it is null do nothing.
     */
    private var listener: ContentActionListener? = null

    /**
     * The data previously bound to holder
     */
    private var previousDetails: ContentDetails? = null

    /**
     * Bind the data
     *
     *
     */
    fun bind(contentDetail: ContentDetails, isLive: Boolean, options: Gen8ContentOptions?) {

        // Set the content detail for later use
        this.contentDetail = contentDetail

        // Diffusion info
        var infoText: String = options?.getStartTimeLabel(itemView.context) ?: ""

        // The availability label is added only when options exist and list no playable items; a
        // null options object skips it. Example: a start label "20:50" and an availability label
        // "Available" give "20:50 / Available".
        if (options?.playableItems?.isEmpty() == true) {
            val availabilityText = options.getOptionLabel(itemView.context)
            if (availabilityText != null) {
                if (infoText.isNotEmpty()) {
                    infoText += " / "
                }
                infoText += availabilityText
            }
        }

        // An empty result hides the row instead of showing a blank line.
        if (infoText.isNotEmpty()) {
            diffusionTextView.text = infoText
            setVisible(diffusionTextView)
        } else {
            setGone(diffusionTextView)
        }

        // LIVE icon
        if (isLive) {
            setVisible(liveIcon)
        } else {
            setGone(liveIcon)
        }

        // NEW EPISODE icon

        if (options != null && options.isRecentlyStarted()) {
            setVisible(newIcon)
        } else {
            setGone(newIcon)
        }

        // Genre
        val genres = contentDetail.genres
        // Genres are comma-joined, then the whole string is capitalized.
        if (genres.isNotEmpty()) {
            setVisible(typeTextView)
            typeTextView.text = genres.joinWithComma().capitalize()
        } else {
            setGone(typeTextView)
        }

        // Parental rating
        val ratingIcon = contentDetail.getBadgeResource()
        // getBadgeResource returns a drawable id or null; null hides the icon.
        if (ratingIcon == null) {
            setGone(parentalRatingIcon)
        } else {
            setVisible(parentalRatingIcon)
            parentalRatingIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, ratingIcon))
        }

        // Year
        if (!TextUtils.isEmpty(contentDetail.releaseDate)) {
            setVisible(yearTextView)
            yearTextView.text = contentDetail.releaseDate
        } else {
            setGone(yearTextView)
        }

        // Duration
        contentDetail.duration?.toLong()?.let {
            setVisible(durationTextView)
            durationTextView.text = DateUtils.formatLongDuration(it)
        } ?: setGone(durationTextView)

        // Episode info
        bindEpisodeInfo(contentDetail)

        // Check if there are packs
        contentDetail.let {
            // The singular or plural label depends on whether exactly one pack id is present. The
            // click goes to onMoreEpisodesClick rather than onSeasonsClick.
            if (it.hasPackIds) {
                moreEpisodesTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                moreEpisodesTextView.setText(if (it.packIds.size == 1) ResourceIds.packContentSingle else ResourceIds.packContentMultiple)
                setVisible(moreEpisodesTextView)
                moreEpisodesTextView.setOnClickListener { listener?.onMoreEpisodesClick() }
            }
        }

        // Subtitle
        val subtitle = contentDetail.subtitle
        // Only null hides the subtitle; an empty string still leaves the row visible.
        subtitle?.let {
            setVisible(subtitleTextView)
            subtitleTextView.text = subtitle
        } ?: setGone(subtitleTextView)

        // Championship
        bindChampionship(contentDetail.championShipName, contentDetail.championShipRound, contentDetail.eventName)

        // Notations
        val allocineNotation = contentDetail.notations.firstOrNull { it.source == Provider.ALLOCINE }
        // Only the first notation per provider is used; later duplicates from the same source are
        // ignored.
        val allocinePressNotation = allocineNotation?.pressRating
        val allocineSpectatorNotation = allocineNotation?.spectatorRating
        val telecableNotation = contentDetail.notations.firstOrNull { it.source == Provider.TELECABLE }
        val telecablePressNotation = telecableNotation?.pressRating

        // The show functions only reveal views; a missing rating's views are hidden here. The
        // notationsView container below decides whether any of them appear.
        if (allocinePressNotation != null) {
            showAllocineNotation(allocinePressNotation)
        } else {
            setGone(notationAllocinePressText)
            setGone(notationAllocinePress)
        }

        if (allocineSpectatorNotation != null) {
            showAllocineSpectatorNotation(allocineSpectatorNotation)
        } else {
            setGone(notationAllocineSpectatorText)
            setGone(notationAllocineSpectator)
        }

        // The shared logo is hidden only here, because the two show functions can only make it
        // visible.
        if (allocinePressNotation == null && allocineSpectatorNotation == null) {
            setGone(notationAllocineImg)
        }

        if (telecablePressNotation != null) {
            showTelecableNotation(telecablePressNotation)
        } else {
            setGone(notationTelecablePressText)
            setGone(notationTelecablePress)
        }

        // The container shows if at least one of the three ratings exists. Example: with only the
        // second provider's press rating, the logo is gone but the container is visible.
        if (listOfNotNull(allocinePressNotation, allocineSpectatorNotation, telecablePressNotation).any()) {
            setVisible(notationsView)
        } else {
            setGone(notationsView)
        }

        // DESCRIPTION
        // Java's String.equals is not failed if the parameter is null.
        val previous = previousDetails
        // Kotlin's != calls equals, so a null id on either side does not throw. The first bind
        // always counts as changed.
        val contentChanged = previous == null || previous.id != contentDetail.id

        val description = contentDetail.description
        val criticalDescription = contentDetail.criticalDescription
        // The second provider's text comes from its notation entry, so it is null whenever that
        // notation is absent.
        val telecableDescription = telecableNotation?.description
        val casting = contentDetail.casting.describeCastings(itemView.context)

        // previousDetails is updated only after binding, so the comparison above always sees the
        // record from the previous call.
        bindDescription(description, criticalDescription, telecableDescription, casting, contentChanged)
        previousDetails = contentDetail
    }

    /**
     * Show description and casting
     */
    private fun bindDescription(
        description: String?,
        criticalDescription: String?,
        telecableDescription: String?,
        casting: String?,
        forDifferentContent: Boolean
    ) {

        // Extend touch region of more button
        extendTouchArea(moreDescriptionAndCastingTextView, 12f)

        // Apply Underline flag
        moreDescriptionAndCastingTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        // Reset text view for remeasure
        descriptionAndCastingTextView.setMaxLines(Integer.MAX_VALUE)
        // Removing the line limit before setting text lets the posted runnable read the full line
        // count rather than the three-line cap from a previous state.
        descriptionAndCastingTextView.setEllipsize(null)

        // The four parts are appended in a fixed order. A separator goes in only between non-empty
        // parts, so missing parts leave no stray separators.
        var formattedDescription = ""

        // Description
        if (!description.isNullOrEmpty()) {
            formattedDescription += description
        }

        // Critical description
        if (!criticalDescription.isNullOrEmpty()) {
            if (formattedDescription.isNotEmpty()) {
                formattedDescription += itemView.context.getString(ResourceIds.descriptionSeparator)
            }
            formattedDescription += itemView.context.getString(ResourceIds.criticalDescriptionFormat, criticalDescription)
        }

        // Telecable description
        if (!telecableDescription.isNullOrEmpty()) {
            if (formattedDescription.isNotEmpty()) {
                formattedDescription += itemView.context.getString(ResourceIds.descriptionSeparator)
            }
            formattedDescription += itemView.context.getString(ResourceIds.telecableDescriptionFormat, telecableDescription)
        }

        // Casting
        if (!casting.isNullOrEmpty()) {
            if (formattedDescription.isNotEmpty()) {
                formattedDescription += itemView.context.getString(ResourceIds.descriptionSeparator)
            }
            formattedDescription += casting
        }

        if (formattedDescription.isNotEmpty()) {
            // fromHtmlSafe turns the assembled string, including any markup from the format
            // resources, into styled text.
            descriptionAndCastingTextView.text = formattedDescription.fromHtmlSafe()

            // Show text
            if (forDifferentContent) {
                // Display partially, by default
                setVisible(descriptionAndCastingTextView)
                // A new content resets the state. Expandable holders start fully shown; others
                // start as null until measured.
                descriptionState = if (expandable) DescriptionState.SHOW_LESS else null

                // Wait for layout to be able to read the line count
                descriptionAndCastingTextView.post {

                    // The field is read when the runnable runs, after layout, not when it was
                    // posted.
                    val state = descriptionState
                    if (state == null) {
                        // Unexpandable text
                        descriptionState = if (descriptionAndCastingTextView.lineCount <= 3) {
                            // With the state null, text of three lines or fewer needs no button,
                            // and longer text starts truncated. Example: five laid-out lines give
                            // SHOW_MORE, which limits the text to three lines with an ellipsis.
                            DescriptionState.HIDDEN
                        } else {
                            DescriptionState.SHOW_MORE
                        }
                    } else if (state == DescriptionState.SHOW_LESS && descriptionAndCastingTextView.lineCount <= 3) {
                        // Short description
                        descriptionState = DescriptionState.HIDDEN
                    }
                    // Also runs when the state stays SHOW_LESS, so the collapse button appears for
                    // long expandable text.
                    applyDescriptionState()
                }

            } else {
                // Display entirely
                applyDescriptionState()
            }

            // Button
            moreDescriptionAndCastingTextView.setOnClickListener {

                // Toggles between the two button states. Example: SHOW_MORE on five lines becomes
                // SHOW_LESS and shows all five lines. HIDDEN and null ignore the click.
                when (descriptionState) {
                    DescriptionState.SHOW_MORE -> {
                        // Show text fully
                        descriptionState = DescriptionState.SHOW_LESS
                        applyDescriptionState()
                    }
                    DescriptionState.SHOW_LESS -> {
                        // Show text truncated
                        descriptionState = DescriptionState.SHOW_MORE
                        applyDescriptionState()
                    }
                    else -> {
                        // Nothing
                    }
                }
            }

        } else {
            // No description, hide
            setGone(descriptionAndCastingTextView)
            // Setting HIDDEN hides the toggle button along with the empty text.
            descriptionState = DescriptionState.HIDDEN
            applyDescriptionState()
        }
    }

    /**
     * Maps descriptionState onto the toggle's label, arrow and visibility and the text's line
     * limit. It is the only place that truncates the text.
     */
    private fun applyDescriptionState() {
        when (descriptionState) {

            // Show text truncated
            DescriptionState.SHOW_MORE -> {
                moreDescriptionAndCastingTextView.text = itemView.resources.getString(ResourceIds.showMoreDescription)
                moreDescriptionAndCastingTextView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.showMoreArrow,
                    0
                )
                setVisible(moreDescriptionAndCastingTextView)

                // Three lines matches the threshold used when measuring in bindDescription.
                descriptionAndCastingTextView.setMaxLines(3)
                descriptionAndCastingTextView.setEllipsize(TextUtils.TruncateAt.END)
            }

            // Show text fully
            DescriptionState.SHOW_LESS -> {

                moreDescriptionAndCastingTextView.text = itemView.resources.getString(ResourceIds.showLessDescription)
                moreDescriptionAndCastingTextView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    Drawables.showLessArrow,
                    0
                )

                setVisible(moreDescriptionAndCastingTextView)
                descriptionAndCastingTextView.setMaxLines(Integer.MAX_VALUE)
                descriptionAndCastingTextView.setEllipsize(null)
            }

            DescriptionState.HIDDEN -> {
                // HIDDEN leaves the line limit as bindDescription reset it, so short text stays
                // unclipped.
                setGone(moreDescriptionAndCastingTextView)
            }
            else -> {}
        }
    }

    /**
     * Show info about seasons/ episodes
     *
     */
    private fun bindEpisodeInfo(details: ContentDetails) {
        // Zero or negative numbers are skipped. Example: season 2, episode 5 gives "S2 E5"; season
        // 0, episode 5 gives "E5".
        var episodeInfo = ""

        // 1. Season number
        val seasonNumber = details.seasonNumber
        if (seasonNumber != null && seasonNumber > 0) {
            episodeInfo = "S$seasonNumber"
        }
        // 2. Episode number
        val episodeNumber = details.episodeNumber
        if (episodeNumber != null && episodeNumber > 0) {
            if (!TextUtils.isEmpty(episodeInfo)) {
                episodeInfo += " "
            }
            episodeInfo += "E$episodeNumber"
        }

        if (!TextUtils.isEmpty(episodeInfo)) {
            // Show
            episodeInfoTextView.text = episodeInfo
            setVisible(episodeInfoTextView)
        } else {
            setGone(episodeInfoTextView)
        }

        // The link needs a season or series id. It shows for episodes, for any EPG-context content
        // (compared by identity), or for seasons that belong to a series. All of these route to
        // onSeasonsClick.
        if (TextUtils.isEmpty(details.seasonId) && TextUtils.isEmpty(details.seriesId)) {
            setGone(moreEpisodesTextView)
        } else if (details.isEpisode || details.context === ContentType.EPG) {
            // 1. Episode
            moreEpisodesTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
            moreEpisodesTextView.setText(ResourceIds.moreEpisodes)
            setVisible(moreEpisodesTextView)
            moreEpisodesTextView.setOnClickListener { listener?.onSeasonsClick() }
        } else if (details.isSeason && !TextUtils.isEmpty(details.seriesId)) {
            moreEpisodesTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
            moreEpisodesTextView.setText(ResourceIds.moreEpisodes)
            setVisible(moreEpisodesTextView)
            moreEpisodesTextView.setOnClickListener { listener?.onSeasonsClick() }
        } else {
            setGone(moreEpisodesTextView)
        }
    }

    /**
     * Show championship info
     */
    private fun bindChampionship(championshipName: String?, championshipRound: String?, eventName: String?) {
        // The name, round and event are each wrapped by their own format resource and joined with
        // a separator only between present parts; the result is parsed as HTML.
        var championshipInfo = ""
        if (!TextUtils.isEmpty(championshipName)) {
            championshipInfo += itemView.context.getString(ResourceIds.championshipNameFormat, championshipName)
        }
        if (!TextUtils.isEmpty(championshipRound)) {
            if (championshipInfo.isNotEmpty()) {
                championshipInfo += itemView.context.getString(ResourceIds.championshipSeparator)
            }
            championshipInfo += itemView.context.getString(ResourceIds.championshipRoundFormat, championshipRound)
        }
        if (!TextUtils.isEmpty(eventName)) {
            if (championshipInfo.isNotEmpty()) {
                championshipInfo += itemView.context.getString(ResourceIds.championshipSeparator)
            }
            championshipInfo += itemView.context.getString(ResourceIds.championshipEventFormat, eventName)
        }
        if (!TextUtils.isEmpty(championshipInfo)) {
            championshipTextView.text = championshipInfo.fromHtmlSafe()
            setVisible(championshipTextView)
        } else {
            setGone(championshipTextView)
        }
    }

    /**
     * Show allocine press notation
     *
     * @param aperture Notation grade
     */
    private fun showAllocineNotation(aperture: Float) {
        setVisible(notationAllocineImg)

        // Draws the grade on the star view for the given provider. The holder passes the float
        // unchanged.
        notationAllocinePress.showNotation(aperture, NotationProvider.AlloCine)

        setVisible(notationAllocinePressText)
        setVisible(notationAllocinePress)
    }

    /**
     * Show allocine spectator notation
     *
     * @param aperture Notation grade
     */
    private fun showAllocineSpectatorNotation(aperture: Float) {
        setVisible(notationAllocineImg)
        notationAllocineSpectator.showNotation(aperture, NotationProvider.AlloCine)

        setVisible(notationAllocineSpectatorText)
        setVisible(notationAllocineSpectator)
    }

    /**
     * Show Telecable press notation
     *
     * @param aperture Notation grade
     */
    private fun showTelecableNotation(aperture: Float) {

        // TELECABLE
        notationTelecablePress.showNotation(aperture, NotationProvider.Telecable)

        // Unlike the other two show functions, this one reveals no provider logo.
        setVisible(notationTelecablePressText)
        setVisible(notationTelecablePress)
    }

    /**
     * Clearing the listener makes later clicks on views still holding handlers do nothing.
     */
    override fun release() {
        listener = null
    }

    fun setListener(listener: ContentActionListener) {
        this.listener = listener
    }

    interface ContentActionListener {

        fun onMoreEpisodesClick()

        fun onSeasonsClick()
    }
}
