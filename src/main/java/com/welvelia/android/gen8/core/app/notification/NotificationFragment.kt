/*
 * Shows a single notification panel that slides in from the right edge, hides itself after the
 * config's timeout, and reports dismissal to the activity-scoped NotificationViewModel.
 * setNotification is the entry point: it clears the views, stores the new config, and then either
 * shows it at once or, if a panel is already visible, slides the old one out and shows the new one
 * when that animation ends. Showing and hiding animate translationX between shownTranslation and
 * hiddenTranslation over 200 ms. A main-looper handler holds at most one pending auto-hide, and
 * isNotificationShown records whether the panel is currently meant to be on screen.
 */
package com.welvelia.android.gen8.core.app.notification

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.base.Dimens2
import app.base.ResourceIdsGroupW
import app.display.ResourceHelper
import app.extension.setGone
import app.extension.setVisible
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import notification.NotificationConfig
import notification.color
import notification.description
import notification.height
import notification.listener
import notification.smallIcon
import notification.timeoutMillis
import notification.title
import notification.width
import app.core.ScreenUtils
import app.ui.NoOpAnimatorListener

class NotificationFragment : androidx.fragment.app.Fragment() {

    @Suppress("UNUSED")
    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(NotificationFragment::class.java)
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws
     * NullPointerException outside that window.
     */
    private var _binding: NotificationBinding? = null

    private val binding: NotificationBinding
        get() = _binding!!

    /**
     * The config being displayed; cleared by clearNotificationViews and onDetach.
     */
    private var notificationModel: NotificationConfig? = null

    /**
     * Stays null until onViewCreated, so animations and positioning are skipped before then.
     */
    private var notificationLayout: ConstraintLayout? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set by showNotification and cleared by hideNotification and onDetach; setNotification reads
     * it to decide whether to slide the old panel out first.
     */
    private var isNotificationShown = false

    /**
     * Hides every optional view so nothing from the previous config stays visible, since
     * bindNotificationViews only turns views on for fields that are present.
     */
    private fun clearNotificationViews() {
        notificationModel = null
        binding.notificationLeftImage.setGone()
        binding.notificationLeftIcon.setGone()
        binding.notificationTitle.setGone()
        binding.notificationDescription.setGone()
        binding.notificationRightImgAction.setGone()
    }

    /**
     * The [ViewModel] lazy delegate
     */
    private val viewModel: NotificationViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { NotificationViewModel.getFactory() }
    )

    /**
     * Cancels the pending auto-hide so the old timer cannot hide the replacement. Once the
     * slide-out ends, showNotification displays the config that setNotification has already
     * stored.
     */
    private fun slideOutAndShow() {
        if (isAdded) {
            handler.removeCallbacksAndMessages(null)

            notificationLayout?.isClickable = false
            notificationLayout?.let { layout ->
                ObjectAnimator.ofFloat(layout, "translationX", hiddenTranslation)
                    .apply {
                        duration = 200L
                    }
                    .also { animator ->
                        animator.start()
                        animator.addListener(object : NoOpAnimatorListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                showNotification()
                            }
                        })
                    }
            }
        }
    }

    /**
     * A view becomes visible only when its field is positive or non-empty. When width is positive,
     * it supplies the right image resource and also enables clicks on the title, description and
     * right image. Otherwise all three listeners are removed, so handlers from an earlier config
     * do not remain.
     */
    private fun bindNotificationViews() {
        notificationModel?.also { model ->
            if (model.color > 0) {
                binding.notificationLeftIcon.setImageResource(model.color)
                binding.notificationLeftIcon.setVisible()
            }
            if (model.smallIcon > 0) {
                binding.notificationLeftImage.setImageResource(model.smallIcon)
                binding.notificationLeftImage.setVisible()
            }
            if (model.title.isNullOrEmpty()) {
                binding.notificationTitle.setGone()
            } else {
                binding.notificationTitle.text = model.title
                binding.notificationTitle.setVisible()
            }
            if (model.description.isNullOrEmpty()) {
                binding.notificationDescription.setGone()
            } else {
                binding.notificationDescription.text = model.description
                binding.notificationDescription.setVisible()
            }
            if (model.width > 0) {
                binding.notificationRightImgAction.setImageResource(model.width)
                binding.notificationRightImgAction.setVisible()
                binding.notificationTitle.setOnClickListener { v ->
                    onTitleClick(model, v)
                }
                binding.notificationDescription.setOnClickListener { v ->
                    onDescriptionClick(model, v)
                }
                binding.notificationRightImgAction.setOnClickListener { v ->
                    onRightActionClick(model, v)
                }
            } else {
                binding.notificationTitle.setOnClickListener(null)
                binding.notificationDescription.setOnClickListener(null)
                binding.notificationRightImgAction.setOnClickListener(null)
            }
        }
    }

    /**
     * Screen width minus the panel width, which puts the panel flush with the right edge. In
     * landscape with a navigation bar, the bar height is added: for example, 1920 - 480 = 1440,
     * and 1440 + 96 = 1536.
     */
    private val shownTranslation: Float
        get() {
            val screenSize = ScreenUtils.getScreenSize(requireContext())
            return if (ResourceHelper.isLandscapeEnabled(requireContext()) || screenSize.x > screenSize.y) {
                if (ScreenUtils.hasNavigationBar(requireActivity().resources)) {
                    ScreenUtils.getNavigationBarHeight(requireActivity().resources) + (screenSize.x
                        .toFloat() - resources.getDimension(Dimens2.notificationWidth))
                } else
                    screenSize.x.toFloat() - resources.getDimension(Dimens2.notificationWidth)
            } else
                screenSize.x.toFloat() - resources.getDimension(Dimens2.notificationWidth)

        }

    /**
     * 1.2 times the screen width places the panel fully past the right edge; for example, 1920
     * gives 2304.
     */
    private val hiddenTranslation: Float
        get() {
            val screenSize = ScreenUtils.getScreenSize(requireContext())
            return screenSize.x * 1.2f
        }

    /**
     * Setting x changes translationX so that the panel's left edge lands at the visible screen
     * width, which puts it just off screen.
     */
    private fun updatePosition() {
        notificationLayout?.let { layout ->
            val screenSize = ScreenUtils.getVisibleScreenSize(requireContext())
            layout.x = screenSize.x.toFloat()
        }
    }

    /**
     * Does nothing when the fragment is detached or no config is set. Otherwise it binds the
     * views, slides the panel in, and schedules hideNotification after timeoutMillis.
     */
    fun showNotification() {
        if (!isAdded) {
            return
        }

        notificationModel?.let { model ->

            isNotificationShown = true

            bindNotificationViews()

            notificationLayout?.isClickable = true
            notificationLayout?.let { layout ->
                val animator = ObjectAnimator.ofFloat(layout, "translationX", shownTranslation).apply {
                    duration = 200L
                }
                animator.start()
            }

            // Clearing before posting keeps at most one auto-hide pending, so a new notification
            // restarts the timeout.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                { hideNotification() },
                model.timeoutMillis
            )
        }
    }

    fun isShown(): Boolean = isNotificationShown

    /**
     * Tells the view model to remove the current config and then slides the panel out. It does
     * nothing while the fragment is detached.
     */
    fun hideNotification() {
        if (!isAdded) {
            return
        }

        notificationModel?.also { n ->
            viewModel.removeNotification(n)
        }

        isNotificationShown = false

        notificationLayout?.let { layout ->
            ObjectAnimator.ofFloat(layout, "translationX", hiddenTranslation).apply {
                duration = 200L
            }.also { animator ->
                animator.start()
            }
        }

        notificationLayout?.isClickable = false
    }

    /**
     * Entry point for displaying a config, chosen by whether a panel is already showing.
     */
    fun setNotification(notificationModel: NotificationConfig) {
        clearNotificationViews()
        this.notificationModel = notificationModel
        if (isNotificationShown) {
            slideOutAndShow()
        } else {
            showNotification()
        }
    }

    /**
     * The title, description and right-action handlers all call the listener's onAction with the
     * config's height, and do nothing when listener is null.
     */
    private fun onTitleClick(model: NotificationConfig, view: View) {
        val listener = model.listener

        if (listener != null) {
            listener.onAction(model.height)
        }
    }

    private fun onDescriptionClick(model: NotificationConfig, view: View) {
        val listener = model.listener

        if (listener != null) {
            listener.onAction(model.height)
        }
    }

    private fun onRightActionClick(model: NotificationConfig, view: View) {
        val listener = model.listener

        if (listener != null) {
            listener.onAction(model.height)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Moves the panel back to the right edge after rotation or a screen-size change.
        updatePosition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NotificationBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view tree is not kept alive.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Resets the state so that a fragment attached again starts out with nothing shown.
        notificationModel = null
        isNotificationShown = false
    }

    override fun onPause() {
        super.onPause()
        // Hides a visible panel, which also removes it from the view model, and cancels any
        // auto-hide so it cannot run while the fragment is paused.
        if (isNotificationShown) {
            hideNotification()
        }
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notificationLayout = view.findViewById<ConstraintLayout>(ResourceIdsGroupW.notificationLayout)
        // Places the freshly found layout off screen until the first showNotification.
        updatePosition()
    }
}
