/*
 * Renders a record's metadata row: a description built from synopsis and casting text, plus year,
 * type, status icon, episode and subtitle fields. The description follows a small state machine
 * kept in descriptionState: once laid out, text longer than three lines gets a more/less toggle,
 * shorter text gets none. bind rebinds the description only when its rendered text differs from
 * what is shown, so repeated binds keep the user's expanded or collapsed choice.
 * applyDescriptionState turns the current state into view changes and makes the description
 * visible.
 */
package pelvalia

import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import app.extension.StringExtension.fromHtmlSafe
import app.extension.hideIfEmpty
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.ui.binding.MetadataBinding
import org.slf4j.LoggerFactory

class MetadataViewHolder(private val binding: MetadataBinding) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private val LOG = LoggerFactory.getLogger(MetadataViewHolder::class.java)
    }

    data class Data(
        val description: String?,
        val year: String?,
        val type: String?,
        val castingInfo: String?,
        val moralityLevelIconResId: Int?,
        val episodeInfo: String?,
        val subtitle: String?
    )

    /**
     * SHOW_MORE cuts the text to three lines with an ellipsis and the toggle offers more;
     * SHOW_LESS shows every line and the toggle offers less; HIDDEN hides the toggle.
     */
    private enum class DescriptionState {
        SHOW_MORE,
        SHOW_LESS,
        HIDDEN
    }

    /**
     * Null means the current text has not been measured; the posted layout check and the toggle
     * both branch on it.
     */
    private var descriptionState: DescriptionState? = null

    private fun bindDescription(description: String, expanded: Boolean) {
        // A new text starts unmeasured.
        descriptionState = null
        // Lifting the line limit before setting text lets lineCount report the full height instead
        // of a previous three-line cap.
        binding.recordFipDetailsMetadataViewDescription.maxLines = Integer.MAX_VALUE
        binding.recordFipDetailsMetadataViewDescription.ellipsize = null
        if (!TextUtils.isEmpty(description)) {
            binding.recordFipDetailsMetadataViewDescription.text = description.fromHtmlSafe()
            // Expanded binding skips measuring: full text, no toggle, and descriptionState stays
            // null, so applyDescriptionState does nothing.
            if (expanded) {
                binding.recordFipDetailsMetadataViewDescription.setVisible()
                binding.recordFipDetailsMetadataViewDescriptionMore.setGone()
            } else {
                // Invisible rather than gone so the text is still laid out and measured;
                // applyDescriptionState shows it again once a state is chosen.
                binding.recordFipDetailsMetadataViewDescription.setInvisible()
                // the line count is only known once the text has been laid out
                binding.recordFipDetailsMetadataViewDescription.post {
                    if (descriptionState == null) {
                        // Example: a five-line text becomes SHOW_MORE and is cut to three lines,
                        // while a two-line text becomes HIDDEN.
                        descriptionState = if (binding.recordFipDetailsMetadataViewDescription.lineCount <= 3) {
                            DescriptionState.HIDDEN
                        } else {
                            DescriptionState.SHOW_MORE
                        }
                    } else if (descriptionState == DescriptionState.SHOW_LESS) {
                        // An expanded state is kept unless the text now fits in three lines.
                        if (binding.recordFipDetailsMetadataViewDescription.lineCount <= 3) {
                            descriptionState = DescriptionState.HIDDEN
                        }
                    }
                    applyDescriptionState()
                }
                // Taps flip between SHOW_MORE and SHOW_LESS; while the state is null or HIDDEN
                // they do nothing.
                binding.recordFipDetailsMetadataViewDescriptionMore.setOnClickListener {
                    when (descriptionState) {
                        DescriptionState.SHOW_MORE -> {
                            descriptionState = DescriptionState.SHOW_LESS
                            applyDescriptionState()
                        }
                        DescriptionState.SHOW_LESS -> {
                            descriptionState = DescriptionState.SHOW_MORE
                            applyDescriptionState()
                        }

                        else -> {
                        }
                    }
                }
            }
        } else {
            binding.recordFipDetailsMetadataViewDescription.setGone()
            // With no text, HIDDEN makes applyDescriptionState hide the toggle.
            descriptionState = DescriptionState.HIDDEN
            applyDescriptionState()
        }
    }

    private fun applyDescriptionState() {
        // Nothing happens while the state is null, that is before the posted measurement runs or
        // after an expanded bind.
        descriptionState?.let { state ->
            when (state) {
                DescriptionState.SHOW_MORE -> {
                    binding.recordFipDetailsMetadataViewDescriptionMore.text = itemView.resources.getString(app.R.string.rec_more_info)
                    binding.recordFipDetailsMetadataViewDescriptionMore.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        app.R.drawable.ic_show_more,
                        0
                    )
                    binding.recordFipDetailsMetadataViewDescriptionMore.setVisible()
                    // Three lines here matches the threshold used when measuring, so a collapsed
                    // text never shows a toggle it does not need.
                    binding.recordFipDetailsMetadataViewDescription.maxLines = 3
                    binding.recordFipDetailsMetadataViewDescription.ellipsize = TextUtils.TruncateAt.END
                }
                DescriptionState.SHOW_LESS -> {
                    binding.recordFipDetailsMetadataViewDescriptionMore.text = itemView.resources.getString(app.R.string.rec_less_info)
                    binding.recordFipDetailsMetadataViewDescriptionMore.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        app.R.drawable.ic_show_less,
                        0
                    )
                    binding.recordFipDetailsMetadataViewDescriptionMore.setVisible()
                    binding.recordFipDetailsMetadataViewDescription.maxLines = Integer.MAX_VALUE
                    binding.recordFipDetailsMetadataViewDescription.ellipsize = null
                }

                else -> {
                    binding.recordFipDetailsMetadataViewDescriptionMore.setGone()
                }
            }
            // Runs for every non-null state and undoes the setInvisible used during measurement.
            binding.recordFipDetailsMetadataViewDescription.setVisible()
        }
    }

    fun bind(data: Data, expanded: Boolean) {
        // Example: description A and casting B give A, the separator string, then B; casting alone
        // gives just B, with no leading separator.
        var allDescription = ""
        if (!TextUtils.isEmpty(data.description)) {
            allDescription += data.description
        }
        if (!TextUtils.isEmpty(data.castingInfo)) {
            if (!TextUtils.isEmpty(allDescription)) {
                allDescription += itemView.context.getString(app.R.string.generic_separator)
            }
            allDescription += data.castingInfo
        }
        if (!TextUtils.isEmpty(allDescription)) {
            // Compared as plain text after the same HTML conversion used for display, so an
            // unchanged description is not reset and remeasured on rebind.
            if (allDescription.fromHtmlSafe().toString() != binding.recordFipDetailsMetadataViewDescription.text.toString()) {
                bindDescription(allDescription, expanded)
            }
        } else {
            // Clearing the text makes any later non-empty description compare as changed and be
            // bound afresh.
            binding.recordFipDetailsMetadataViewDescription.text = ""
            binding.recordFipDetailsMetadataViewDescription.setGone()
            binding.recordFipDetailsMetadataViewDescriptionMore.setGone()
        }

        binding.recordFipDetailsMetadataViewYear.text = data.year
        binding.recordFipDetailsMetadataViewYear.hideIfEmpty()

        binding.recordFipDetailsMetadataViewType.text = data.type
        binding.recordFipDetailsMetadataViewType.hideIfEmpty()

        val moralityLevel = data.moralityLevelIconResId
        // A null icon id hides the image instead of leaving an icon from an earlier bind of this
        // recycled holder.
        if (moralityLevel != null) {
            binding.recordFipDetailsMetadataViewMoralityLevel.setImageResource(moralityLevel)
            binding.recordFipDetailsMetadataViewMoralityLevel.setVisible()
        } else {
            binding.recordFipDetailsMetadataViewMoralityLevel.setGone()
        }

        binding.recordFipDetailsMetadataViewEpisodeInfo.text = data.episodeInfo
        binding.recordFipDetailsMetadataViewEpisodeInfo.hideIfEmpty()

        binding.recordFipDetailsMetadataViewSubtitle.text = data.subtitle
        binding.recordFipDetailsMetadataViewSubtitle.hideIfEmpty()
    }
}
