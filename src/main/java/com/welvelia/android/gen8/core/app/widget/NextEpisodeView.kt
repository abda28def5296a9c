/*
 * Shows a card for the next episode with a ring for the time left. The first init block inflates
 * the layout before the field and the second init run, so the findViewById calls there find the
 * previous, next and progress images and route their clicks to the listener. setData loads the
 * image and puts the ring on the progress image, and setRemainingTime then reshapes that ring.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.base.Drawables
import app.base.ResourceIdsGroupW
import app.base.ResourceIdsGroupY
import app.browse.ImageFormat
import app.browse.TileSize
import app.extension.getImageUrl
import app.ui.AuthentCallback
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.bumptech.glide.Glide
import org.slf4j.LoggerFactory

class NextEpisodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private val logger = LoggerFactory.getLogger(NextEpisodeView::class.java)
    }

    init {
        // Injects layout
        View.inflate(context, ResourceIdsGroupY.view_next_episode, this)
    }

    private val progressDrawable = CircularProgressDrawable(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        strokeWidth = 4f
        setColorSchemeColors(Color.WHITE)
    }

    /**
     * Clicks are dropped while this is null.
     */
    var nextEpisodeViewListener: AuthentCallback? = null

    init {
        findViewById<ImageView>(ResourceIdsGroupW.next_episode_previous).setOnClickListener {
            nextEpisodeViewListener?.onPrevious()
        }
        findViewById<ImageView>(ResourceIdsGroupW.next_episode_next).setOnClickListener {
            nextEpisodeViewListener?.onNext()
        }
        findViewById<ImageView>(ResourceIdsGroupW.next_episode_progress).apply {
            // Tapping the ring does the same as the next button.
            setOnClickListener {
                nextEpisodeViewListener?.onNext()
            }
        }
    }

    fun setRemainingTime(remainingTimeMs: Float) {
        // The arc runs from -0.25 to -0.25 plus remainingTimeMs / 15000 of a turn, so 7500 ms
        // draws half a ring and 15000 ms a full one.
        progressDrawable.setStartEndTrim(-0.25f, (remainingTimeMs / 15_000f) + (-0.25f))
    }

    fun setData(episode: ContentDetails) {
        // Glide ties the load to this view, and the placeholder also stands in when the load
        // fails.
        findViewById<ImageView>(ResourceIdsGroupW.next_episode_image)
            .also { imageView ->
                Glide.with(this)
                    .load(episode.images.getImageUrl(context, ImageFormat.FORMAT_16_9, TileSize.SMALL))
                    .placeholder(Drawables.next_episode_placeholder)
                    .error(Drawables.next_episode_placeholder)
                    .into(imageView)
            }
        findViewById<ImageView>(ResourceIdsGroupW.next_episode_progress).apply {
            setImageDrawable(progressDrawable)
        }
    }
}
