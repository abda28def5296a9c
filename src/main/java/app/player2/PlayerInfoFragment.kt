/*
 * Fills the player info panel from one of two inputs read from the arguments: content details
 * (with an optional program and logo URL) or a record. Content details are mapped straight to a
 * PlayerInfoData. A record is looked up through RecordViewModel, whose LiveData result becomes a
 * full PlayerInfoData on success or a title-and-duration fallback on failure. Both paths end in
 * bindPlayerInfo, which shows or hides each view by whether its value is present. The companion
 * builds the matching argument bundles, and the view binding is valid only between onCreateView
 * and onDestroyView.
 */
package app.player2

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.base.ResourceIds
import app.core.DateUtils
import app.extension.describeCastings
import app.extension.StringExtension.fromHtmlSafe
import app.extension.getBadgeResource
import app.extension.getCastingLabel
import app.extension.getColorImageUrl
import app.extension.getEpisodeLabel
import app.extension.getSeasonEpisodeLabel
import app.extension.getStatusIconRes
import app.extension.setGone
import app.extension.setJustified
import app.extension.setVisible
import app.record.RecordViewModel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails

/**
 * Fragment showing the player info panel
 */
class PlayerInfoFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no reference to a
     * destroyed view hierarchy.
     */
    private var _binding: PlayerInfoFragmentBinding? = null
    /**
     * Stays null until setListener is called; in that case a cover image click does nothing.
     */
    private var listener: PlayerListener? = null

    /**
     * Scoped to this fragment rather than its activity, and built with RecordViewModel.factory.
     */
    private val viewModel by viewModels<RecordViewModel>(
        ownerProducer = { this },
        factoryProducer = { RecordViewModel.factory }
    )

    // Input
    private var contentDetails: ContentDetails? = null
    /**
     * Read only on the content details path, for its title and live flag.
     */
    private var program: Program? = null
    /**
     * Used only when contentDetails is null.
     */
    private var record: Record? = null
    private var providerLogo: String? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding: PlayerInfoFragmentBinding
        get() = _binding!!

    fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PlayerInfoFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Arguments must be read before the branches below, because the fields they set decide which
     * path fills the panel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read the arguments
        readArguments()

        // Background clicks go to onClick, whose body is empty, so they trigger no action here.
        binding.playerInfoFragmentBackground.setOnClickListener(this)
        // A cover image click asks the listener to close the player.
        binding.coverImage.setOnClickListener { v -> onRecordButtonClicked(v) }

        // Ordinary setup
        binding.playerInfoFragmentDescriptionAndCasting.setJustified()

        // Content details win over a record when both are present; if neither is present nothing
        // is bound and the views keep their layout state. The title prefers the program's title
        // over the content details' title.
        if (contentDetails != null) {
            // Title
            val title = if (program != null) program!!.title else contentDetails!!.title
            val subTitle = contentDetails!!.subtitle
            // Without a program the panel is never marked live.
            val live = program?.isLive ?: false
            val providerLogo = providerLogo

            // Description
            val cast = contentDetails!!.casting
            val description = contentDetails!!.description
            val castings = cast.describeCastings(requireContext())

            // Other VOD content details
            val segmentationLine = contentDetails!!.getSeasonEpisodeLabel()
            // A null duration stays null, which hides the duration view later.
            val durationLine = contentDetails!!.duration?.let {
                DateUtils.formatLongDuration(it.toLong())
            }
            val parentalRatingRes = contentDetails!!.getBadgeResource()
            val year = contentDetails!!.releaseDate

            // Nothing here is asynchronous, so the panel is filled before onViewCreated returns.
            bindPlayerInfo(
                PlayerInfoData(
                    title = title,
                    subtitle = subTitle,
                    providerLogoUrl = providerLogo,
                    description = description,
                    year = year,
                    castingInfo = castings,
                    parentalRatingIconResId = parentalRatingRes,
                    episodeInfo = segmentationLine,
                    isLive = live,
                    duration = durationLine
                )
            )
        } else if (record != null) {
            // If no channel matches the record's epgId, the logo URL is null and the logo view is
            // hidden.
            val channelItem = viewModel.findChannel(record!!.epgId)
            val providerLogo = channelItem?.getColorImageUrl()

            // prepare data
            val liveData = viewModel.getRecordData(record!!)
            // The observer is tied to viewLifecycleOwner, so emissions stop once the view is
            // destroyed and never touch a cleared binding; each emission re-binds the whole panel.
            liveData.observe(viewLifecycleOwner) { dataResult ->
                onRecordResult(providerLogo, record!!, dataResult)
            }
        }
    }

    override fun onClick(v: View?) {
    }

    /**
     * The clicked view is ignored; any click closes the player through the listener.
     */
    private fun onRecordButtonClicked(v: View) {
        listener?.onPlayerClosed()
    }

    /**
     * Only Success and Failure are handled, so any other DataResult subtype leaves the panel
     * unchanged.
     */
    private fun onRecordResult(providerLogoUrl: String?, record: Record, dataResult: DataResult<*>) {
        when (dataResult) {
            is DataResult.Success<*> -> {
                // Throws a ClassCastException if the success result is not a RecordDetails.
                val details = dataResult.result as RecordDetails

                // Title
                val title = details.title
                val subTitle = details.subtitle

                // Description
                val description = details.synopsis
                val context = requireContext()
                val castings = details.getCastingLabel(context)

                // Other VOD content details
                val segmentationLine = details.getEpisodeLabel()
                // The timestamp difference is divided by 1000 before formatting, e.g. begin
                // 1,000,000 and end 4,600,000 give 3,600.
                val durationLine = DateUtils.formatLongDuration((details.endTimestamp - details.beginTimestamp) / 1000)
                // The record status icon is shown in the parental rating slot.
                val iconRes = details.getStatusIconRes()
                val year = details.year?.toString()

                // isLive keeps its false default, so the live icon is always hidden for records.
                bindPlayerInfo(
                    PlayerInfoData(
                        title = title,
                        subtitle = subTitle,
                        providerLogoUrl = providerLogoUrl,
                        description = description,
                        year = year,
                        castingInfo = castings,
                        parentalRatingIconResId = iconRes,
                        episodeInfo = segmentationLine,
                        duration = durationLine
                    )
                )
            }

            is DataResult.Failure<*> -> {
                val title = record.title
                val durationLine = DateUtils.formatLongDuration((record.endTimestamp - record.beginTimestamp) / 1000)

                // The fallback has only title, logo and duration; the empty description with no
                // casting leaves the description text null, and subtitle, episode, rating and year
                // are hidden.
                bindPlayerInfo(
                    PlayerInfoData(
                        title = title,
                        providerLogoUrl = providerLogoUrl,
                        description = "",
                        duration = durationLine
                    )
                )
            }
        }
    }

    /**
     * Each optional view is set both ways (shown with a value, or gone), so binding again fully
     * replaces an earlier state.
     */
    private fun bindPlayerInfo(data: PlayerInfoData) {
        // The title is written into the view bound as genreText.
        this.binding.genreText.setText(data.title)

        if (data.isLive) {
            this.binding.playerInfoFragmentLiveIcon.setVisible()
        } else {
            this.binding.playerInfoFragmentLiveIcon.setGone()
        }

        ((if (data.providerLogoUrl != null) {
            this.binding.playerInfoFragmentProviderLogo.setVisible()

            // Glide's into returns a non-null target, so the elvis branch below is skipped
            // whenever a URL is present.
            com.bumptech.glide.Glide.with(requireContext()).load(data.providerLogoUrl)
                .into(this.binding.playerInfoFragmentProviderLogo)
        } else {
            null
        }) ?: run {
            // Reached only when providerLogoUrl is null, because only that branch yields null.
            this.binding.playerInfoFragmentProviderLogo.setGone()
        })


        // Only null hides the subtitle; an empty string still shows an empty view.
        if (data.subtitle != null) {
            this.binding.playerInfoFragmentSubtitle.setVisible()
            this.binding.playerInfoFragmentSubtitle.setText(data.subtitle)
        } else {
            this.binding.playerInfoFragmentSubtitle.setGone()
        }

        // TextUtils.isEmpty hides the view for both null and an empty string.
        if (!TextUtils.isEmpty(data.episodeInfo)) {
            this.binding.playerInfoFragmentEpisodeInfo.setText(data.episodeInfo)
            this.binding.playerInfoFragmentEpisodeInfo.setVisible()
        } else {
            this.binding.playerInfoFragmentEpisodeInfo.setGone()
        }

        // Combines both parts when present, e.g. description "A" and casting "B" give "A", the
        // separator resource, then "B"; otherwise whichever part is non-empty, else null.
        val description = if (!TextUtils.isEmpty(data.description) && !TextUtils.isEmpty(data.castingInfo)) {
            data.description + requireContext().getString(ResourceIds.description_casting_separator) + data.castingInfo
        } else if (!TextUtils.isEmpty(data.description)) {
            data.description
        } else if (!TextUtils.isEmpty(data.castingInfo)) {
            data.castingInfo
        } else {
            null
        }

        // Assigned on every bind, even when null, so text from an earlier bind is replaced.
        binding.playerInfoFragmentDescriptionAndCasting.text = description.fromHtmlSafe()

        // Only null hides the duration; the formatted string is never empty-checked.
        if (data.duration != null) {
            this.binding.playerInfoFragmentDuration.setText(data.duration)
            this.binding.playerInfoFragmentDuration.setVisible()
        } else {
            this.binding.playerInfoFragmentDuration.setGone()
        }

        if (data.parentalRatingIconResId == null) {
            this.binding.playerInfoFragmentParentalRating.setGone()
        } else {
            this.binding.playerInfoFragmentParentalRating.setVisible()
            // The id is used as a drawable resource for both the content badge and the record
            // status icon.
            this.binding.playerInfoFragmentParentalRating.setImageDrawable(ContextCompat.getDrawable(requireContext(), data.parentalRatingIconResId))
        }

        if (!TextUtils.isEmpty(data.year)) {
            this.binding.playerInfoFragmentYear.setVisible()
            this.binding.playerInfoFragmentYear.setText(data.year)
        } else {
            this.binding.playerInfoFragmentYear.setGone()
        }
    }

    /**
     * Each key is read only if present, so a missing key leaves its field null; a key stored with
     * a null value also yields null.
     */
    private fun readArguments() {
        val arguments = arguments
        if (arguments != null) {
            // BundleCompat gives a typed parcelable read across Android API levels.
            if (arguments.containsKey("bkp_content_detail")) {
                contentDetails = BundleCompat.getParcelable(arguments, "bkp_content_detail", ContentDetails::class.java)
            }
            if (arguments.containsKey("bkp_program")) {
                program = BundleCompat.getParcelable(arguments, "bkp_program", Program::class.java)
            }
            if (arguments.containsKey("bks_provider_logo")) {
                providerLogo = arguments.getString("bks_provider_logo")
            }
            if (arguments.containsKey("bkp_gen8_record")) {
                record = BundleCompat.getParcelable(arguments, "bkp_gen8_record", Record::class.java)
            }
        }
    }

    /**
     * Implemented by the host to react when the cover image is clicked; set through setListener.
     */
    interface PlayerListener {
        fun onPlayerClosed()
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlayerInfoFragment::class.java)

        /**
         * Uses the same key that readArguments reads for the record; a null record is stored as
         * null and leads to an empty panel.
         */
        fun createRecordArgs(record: Record?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("bkp_gen8_record", record)
            return bundle
        }

        /**
         * Program and logo URL may be null; a null program makes the title come from the content
         * details and the panel not live.
         */
        fun createContentArgs(details: ContentDetails?, program: Program?, providerLogoUrl: String?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("bkp_content_detail", details)
            bundle.putParcelable("bkp_program", program)
            bundle.putString("bks_provider_logo", providerLogoUrl)
            return bundle
        }
    }
}
