/*
 * Shows a header row, one cell per included content and blank placeholder cells that pad the last
 * grid row so that the content and placeholder cells together fill whole rows of spanCount.
 * Position 0 maps to the header, positions 1 to contents.size map to contents[position - 1], and
 * any later position maps to a placeholder. The view type numbers 0, 1 and 2 link getItemViewType
 * to onCreateViewHolder, while onBindViewHolder chooses by holder class. Content cells load their
 * logo with Glide and show the name text only while no logo drawable is set.
 */
package app.content2

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIdsGroupW
import app.base.R
import app.extension.setGone
import app.extension.setVisible
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.Glide
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * spanCount must be non-zero, because getItemCount takes a remainder by it. Every element of
 * contents is cast to IncludedContent when bound, so any other type fails at bind time.
 */
class ContentAdapter(
    private val spanCount: Int,
    private val headerTextRes: Int,
    private val contents: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ContentAdapter::class.java)
    }

    override fun getItemCount(): Int {
        return if (contents.isNotEmpty()) {
            // The outer modulo turns a full last row's padding of spanCount into 0. With spanCount
            // 3 and 4 contents the count is 1 + 4 + (3 - 1) % 3 = 7, and with 6 contents it is 1 +
            // 6 + 3 % 3 = 7. An empty list gives 0 items and no header.
            1 + contents.size + (spanCount - contents.size % spanCount) % spanCount
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With no contents the item count is 0, so this branch only matters if a type is asked
            // for anyway.
            contents.isEmpty() -> 2
            position == 0 -> 0
            (position - 1) < contents.size -> 1
            else -> 2
        }
    }

    /**
     * Placeholder holders fall through both branches and bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.bindText(headerTextRes)
            }

            is ContentViewHolder -> {
                // Subtracting 1 skips the header. Placeholder positions never reach this line,
                // because they get PlaceholderViewHolder instances.
                holder.bind(contents[position - 1] as IncludedContent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                HeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.included_content_header_item, parent, false)
                )
            }

            1 -> {
                ContentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.included_content_item, parent, false)
                )
            }

            else -> {
                PlaceholderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.included_content_placeholder_item, parent, false)
                )
            }
        }
    }

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws while the holder is being created if the inflated layout lacks this view
         * id.
         */
        private val titleView = itemView.findViewById<TextView>(ResourceIdsGroupW.headerTitle)!!

        fun bindText(@StringRes textRes: Int) {
            titleView.text = itemView.context.getText(textRes)
        }
    }

    private inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val logoNameView = itemView.findViewById<TextView>(ResourceIdsGroupW.logoName)!!
        private val logoImageView = itemView.findViewById<ImageView>(ResourceIdsGroupW.logoImage)!!

        // Reused across binds so that the previous load can be cleared first
        private val logoTarget = object : ImageViewTarget<Drawable>(logoImageView) {
            // Glide's ImageViewTarget routes load starts and clears through here with null, so a
            // pending or cleared load brings the name text back.
            override fun setResource(placeholder: Drawable?) {
                updateLogo(placeholder)
            }

            // With no error drawable configured this is null, and the failed logo falls back to
            // the name text.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                updateLogo(errorDrawable)
            }

            // The transition is ignored, so the logo appears at once instead of being animated in.
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                updateLogo(resource)
            }
        }

        /**
         * The name and the logo are mutually exclusive: a non-null drawable hides the name, and a
         * null one shows the name and empties the image.
         */
        private fun updateLogo(drawable: Drawable?) {
            if (drawable != null) {
                logoNameView.setGone()
                logoImageView.setImageDrawable(drawable)
            } else {
                logoNameView.setVisible()
                logoImageView.setImageDrawable(null)
            }
        }

        fun bind(content: IncludedContent) {
            // The name is set on every bind, so it is ready whenever updateLogo makes it visible.
            logoNameView.text = content.name
            Glide.with(itemView.context).clear(logoTarget)
            Glide.with(itemView.context).load(content.logoUrl).into(logoTarget)
        }
    }

    /**
     * Fills grid cells after the last content so the final row is complete. It has no binding.
     */
    internal inner class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
