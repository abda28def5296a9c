/*
 * Hosts the content, channel program and recording detail screens in one fragment container, and
 * routes navigation requests from those screens to new fragments. restoreFromBundle reads the
 * intent extras into nullable fields, and handleIntent uses them to open either a record screen or
 * a content screen; the companion's build*Arguments functions write the same keys, so both sides
 * must stay in sync. Each fragment swap made through replaceFragment resets the app bar behavior
 * and title, and a back stack listener then sets the title and close item visibility from the
 * fragment tag. Errors from the session's error manager are observed only between onResume and
 * onPause, and handleError turns them into dialogs, notifications or a message for
 * currentFragment. Picture in picture starts in onUserLeaveHint, and on leaving it the stopped and
 * pendingFinish flags decide how the activity finishes.
 */
package com.welvelia.android.gen8.core.app.fip

import app.playback.state.RecordStatus
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.BundleCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseApplication
import app.base.R
import app.content.Universe
import app.content.ContentType
import app.download.DownloadItem
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.material.appbar.AppBarLayout
import com.welvelia.android.gen8.core.AppBarBehavior
import com.welvelia.android.gen8.core.BaseActivity
import com.welvelia.android.gen8.core.NotificationRemoteActivity
import com.welvelia.android.gen8.core.app.cast.ColoredMediaRouteButton
import com.welvelia.android.gen8.core.app.cast.Gen8MediaRouteActionProvider
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import app.contentdetail.ContentFipFragment
import app.fip.SettingsFragment
import app.favorites.FavoriteChannelsFragment
import app.favorites.ChannelsFragment
import app.catalog.CatalogFragment
import app.packs.ui.PacksFragment
import app.download.ui2.DownloadsFragment
import app.download.ui2.DownloadSettingsFragment
import app.download.ui2.DownloadNavigator
import app.download.ui2.DownloadDetailNavigator
import app.livetv.LiveTvViewModel
import app.diagnostics.ErrorManager
import errors.AppError
import app.gen8.convert.Gen8Converters
import app.live.LiveAbortReason
import app.core.text.Checkable
import app.offer.select.SelectOfferVODFragment
import app.legal.EventViewModel
import app.core.ActivityUtils
import app.core.ThemeAttributes
import app.core.AnalyticsEvents
import app.error2.PlaybackException2
import app.error2.PlaybackException2.PlaybackReason
import app.error2.LoginException
import app.error2.LoginException.LoginError
import backgroundcheck.RestrictedException
import infoerrors.InformationException
import androidx.core.view.updatePadding
import app.extension.setGone
import app.extension.setVisible
import app.extension.ImageUtils
import android.content.pm.PackageManager
import androidx.core.view.WindowCompat
import app.browse.ImageFormat
import app.browse.TileSize
import app.client.ServiceLocator
import app.navigation.FullscreenHost
import app.navigation.ActivityHost
import app.navigation.ContentNavigator
import app.navigation.RecordNavigator
import app.navigation.ChannelNavigator
import app.navigation.SettingsNavigator
import app.main.MainViewModel
import app.record.RecordFragment
import app.record.RecordSettingsFragment
import help.HelpDetailsFragment
import app.display.ResourceHelper
import org.slf4j.LoggerFactory
import dialog2.ConfirmDialog
import pelvalia.RecordFipFragment
import fip.devices.ConnectedDevicesFragment
import notification.NotificationConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the navigator and host interfaces so hosted fragments can call the show methods below
 * directly on the activity.
 */
class FipActivity : NotificationRemoteActivity(), FullscreenHost, ActivityHost, ContentNavigator, DownloadNavigator, RecordNavigator, DownloadDetailNavigator, ChannelNavigator, SettingsNavigator {

	/**
	 * Read only in showConnectedDevices, which flags the device limit before opening the connected
	 * devices screen.
	 */
	private val mainViewModel: MainViewModel by viewModels { MainViewModel.factory }
	/**
	 * Resolves channels by EPG id or service id, their current program and their EPG. Each lookup
	 * here is observed only until its first emission.
	 */
	private val channelViewModel: LiveTvViewModel by viewModels { LiveTvViewModel.factory }
	private val activityViewModel: EventViewModel by viewModels()

	/**
	 * Assigned in onCreate from the application's session manager. onResume, onPause and
	 * handleError read it, so none of them may run before onCreate.
	 */
	private lateinit var errorProvider: ErrorManager

	/**
	 * These five fields are filled from the extras by restoreFromBundle. channel and program are
	 * also overwritten by setChannelProgram, showContent and the channel lookup in
	 * showContentDetail.
	 */
	private var content: Content? = null
	private var program: Program? = null
	private var channel: Channel? = null
	private var mediaStream: MediaStream? = null
	private var thematic: ChannelThematic? = null

	/**
	 * restoreFromBundle overwrites all of these and sets a field to null when its key is absent.
	 * When the intent carries no extras at all, every field keeps its previous value.
	 */
	private var universe: Universe? = null
	private var contentId: String? = null
	private var programName: String? = null
	private var programThumbnail: String? = null
	private var channelEpgId: String? = null
	private var channelServiceId: String? = null
	private var record: Record? = null
	private var recordingId: String? = null
	private var subscribedOption: String? = null

	/**
	 * Receives error messages from showError and is asked by onUserLeaveHint whether content is
	 * active. It is set whenever a content or record detail fragment is shown, or when the back
	 * stack returns to one.
	 */
	private var currentFragment: SettingsFragment? = null
	/**
	 * Set when picture in picture is left while the activity is still started. finish() then goes
	 * through finishAndMoveToLauncher instead of the default finish.
	 */
	private var pendingFinish: Boolean = false
	/**
	 * Tracks onStart/onStop so that leaving picture in picture can tell whether the activity is
	 * still visible.
	 */
	private var stopped: Boolean = false
	/**
	 * While true, setActionBarTitle stores the title without showing it, and onCreateOptionsMenu
	 * draws the transparent toolbar with white icons.
	 */
	private var titleHidden: Boolean = false
	/**
	 * Read by onCreateOptionsMenu, which hides the close item, the toolbar background and the
	 * navigation icon while the player is locked.
	 */
	private var playerLocked: Boolean = false
	/**
	 * Captured in onCreateOptionsMenu so tintToolbarIcons can recolor the cast button. It stays
	 * null until the menu has been created.
	 */
	private var mediaRouteProvider: Gen8MediaRouteActionProvider? = null
	/**
	 * Visibility applied to the menu_close item on each menu rebuild. It is changed only through
	 * setMenuTitleVisible.
	 */
	private var menuTitleVisible: Boolean = false
	/**
	 * Read each time window insets are applied. When true, the status bar padding and the
	 * guideline offset both drop to 0.
	 */
	private var fullscreen: Boolean = false
	private var appBarLayout: AppBarLayout? = null
	private var toolbar: Toolbar? = null
	private var contentContainer: FrameLayout? = null
	/**
	 * One-shot flag: onUserLeaveHint resets it to false at its end, whether or not picture in
	 * picture was entered.
	 */
	private var pipBlocked: Boolean = false
	/**
	 * Last title given to setActionBarTitle. setTitleHidden(false) puts it back on the action bar.
	 */
	private var title: String? = null

	/**
	 * Closes the activity when the picture in picture close action is broadcast
	 */
	private val closePipReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// The action string must match the one the sender broadcasts. The receiver is
			// registered only while in picture in picture mode.
			if (intent.action == "CLOSE_PIP_INTENT_ACTION") {
				// This calls the overridden finish() below, so pendingFinish decides whether the
				// launcher task is brought forward first.
				this@FipActivity.finish()
			}
		}
	}


	/**
	 * Restore content, program, channel, thematic, mediaStream, universe
	 * from a bundle
	 *
	 *  @param bundle the bundle to read
	 */
	private fun restoreFromBundle(bundle: Bundle?) {
		// A null bundle leaves every field unchanged.
		bundle?.let {
			// Keys must match the companion builders exactly, including the program parcelable
			// that is stored under "bks_program".
			content = BundleCompat.getParcelable(it, "bkp_content", Content::class.java)
			program = BundleCompat.getParcelable(it, "bks_program", Program::class.java)
			programName = it.getString("bks_program_name")
			thematic = BundleCompat.getParcelable(it, "bkp_channel_thematic", ChannelThematic::class.java)
			programThumbnail = it.getString("bks_program_thumbnail")
			channel = BundleCompat.getParcelable(it, "bkp_channel", Channel::class.java)
			contentId = it.getString("bks_content_id")
			// universe and mediaStream are read as serializables, matching the putSerializable
			// calls in the builders.
			universe = BundleCompat.getSerializable(it, "bks_universe", Universe::class.java)
			mediaStream = BundleCompat.getSerializable(it, "bks_media_stream", MediaStream::class.java)
			channelEpgId = it.getString("bks_channel_epg_id")
			channelServiceId = it.getString("bks_channel_service_id")
			record = BundleCompat.getParcelable(it, "bkp_gen8_record", Record::class.java)
			recordingId = it.getString("bks_recording_id")
			subscribedOption = it.getString("bks_tvi_subscribed_option")
		}
	}

	companion object {
		private val log = LoggerFactory.getLogger(FipActivity::class.java)

		/**
		 * Each builder returns a fresh Bundle that sets only its own keys. restoreFromBundle
		 * therefore reads null for all other fields.
		 */
		fun buildContentArguments(content: Content): Bundle {
			val bundle = Bundle()
			bundle.putParcelable("bkp_content", content)
			return bundle
		}

		/**
		 * The program name and content id come from the program, so both are null when no program
		 * is given. The universe is always AGGREGATE.
		 */
		fun buildChannelArguments(channel: Channel, program: Program?, thematic: ChannelThematic?): Bundle {
			val bundle = Bundle()
			bundle.putParcelable("bkp_channel", channel)
			bundle.putParcelable("bks_program", program)
			bundle.putParcelable("bkp_channel_thematic", thematic)
			bundle.putString("bks_program_name", program?.title)
			bundle.putString("bks_content_id", program?.plurimediaId)
			bundle.putSerializable("bks_universe", Universe.AGGREGATE)
			return bundle
		}

		/**
		 * With a null record, handleIntent finds neither a record nor a recording id and falls
		 * through to the content path.
		 */
		fun buildRecordArguments(record: Record?): Bundle {
			val bundle = Bundle()
			bundle.putParcelable("bkp_gen8_record", record)
			return bundle
		}

		fun buildRecordingIdArguments(recordingId: String): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_recording_id", recordingId)
			return bundle
		}

		fun buildContentIdArguments(contentId: String, universe: Universe): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_content_id", contentId)
			bundle.putSerializable("bks_universe", universe)
			return bundle
		}

		/**
		 * The media stream makes showContentDetail open the VOD detail right away, with no channel
		 * lookup.
		 */
		fun buildMediaStreamArguments(contentId: String, universe: Universe, programName: String, programThumbnail: String?, mediaStream: MediaStream): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_program_name", programName)
			bundle.putString("bks_program_thumbnail", programThumbnail)
			bundle.putString("bks_content_id", contentId)
			bundle.putSerializable("bks_universe", universe)
			bundle.putSerializable("bks_media_stream", mediaStream)
			return bundle
		}

		fun buildEpgIdArguments(epgId: String): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_channel_epg_id", epgId)
			return bundle
		}

		fun buildServiceIdArguments(serviceId: String): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_channel_service_id", serviceId)
			return bundle
		}

		/**
		 * handleIntent shows the option notification, and because channelEpgId is set,
		 * showContentDetail looks the channel up by that EPG id.
		 */
		fun buildSubscribedOptionArguments(optionName: String, epgId: String): Bundle {
			val bundle = Bundle()
			bundle.putString("bks_tvi_subscribed_option", optionName)
			bundle.putString("bks_channel_epg_id", epgId)
			return bundle
		}

		/**
		 * Handles an error and returns the message to display in the current fragment, if any
		 */
		fun handleError(activity: FipActivity, error: AppError): String? {
			// Runs before any branch, so every error passed in goes through removeError, including
			// one dropped below as a duplicate.
			activity.errorProvider.removeError(error)
			val dialog = activity.getDialog()
			// An error equal to the one whose dialog is already showing is dropped, so repeated
			// emissions do not stack dialogs. The error has already been taken out above.
			if (dialog != null && dialog.isShowing && BaseActivity.areSameError(activity.getPendingError(), error)) {
				return null
			}
			// The when over the reason returns a message in every case. MaxDevices opens the
			// devices screen, and LowBandwidth returns the network message with no dialog.
			if (error is PlaybackException2) {
				return when (val reason = error.getType()) {
					is PlaybackReason.MaxDevices -> showConnectedDevices(activity)
					is PlaybackReason.LiveSessionControl -> handleLiveAbort(activity, reason.abortReason, error)
					is PlaybackReason.LowBandwidth -> activity.getString(R.string.network_error_message)
					is PlaybackReason.DrmError,
					is PlaybackReason.PlaybackError -> showFatalError(activity, error)
				}
			}
			// The message for the fragment is whatever showErrorDialog returns.
			if (error is LoginException) {
				return BaseActivity.showErrorDialog(activity, error)
			}
			// A restricted error shows the promo dialog and gives the fragment no message. Error
			// types not matched here fall through to null with no UI.
			if (error is RestrictedException) {
				BaseActivity.showPromoDialog(activity)
				return null
			}
			// An information error shows its own dialog but returns no message for the fragment.
			if (error is InformationException) {
				BaseActivity.showInfoDialog(activity, error.detail)
			}
			return null
		}

		/**
		 * Displays the reason why the live session was aborted and returns its message
		 */
		private fun handleLiveAbort(activity: FipActivity, reason: LiveAbortReason?, error: AppError): String {
			// Generic message. It is replaced by the device message only when the abort lists at
			// least one device.
			var message = activity.getString(R.string.live_abort_message)
			// With an empty device list, the notification still shows, using the generic message
			// and a 10000 ms (10 s) timeout.
			if (reason is LiveAbortReason.MultipleConnectedDevice) {
				reason.devices.firstOrNull()?.let {
					message = activity.getString(R.string.live_abort_device_message, it.nameDevice, it.device)
				}
				val config = NotificationConfig().setTitle(activity.getString(R.string.live_abort_title)).setDescription(message)
						.setSmallIconAndColor(R.drawable.ic_notification_warning, R.color.notification_warning).setTimeoutMillis(10000L)
				// The notification is skipped while finishing, but the message is still returned
				// to the caller.
				if (!activity.isFinishing) {
					activity.getNotificationFragment().setNotification(config)
				}
			} else if (reason is LiveAbortReason.Expired) {
				message = activity.getString(R.string.live_abort_restart_message)
				val confirmDialog = ConfirmDialog.createMessageOnly(activity, activity.getString(R.string.live_abort_title), message)
				confirmDialog.setListener(ErrorDialogListener(activity))
				confirmDialog.setCancelable(false)
				activity.setDialog(confirmDialog)
				if (!activity.isFinishing) {
					// The pending error is recorded only when the dialog is shown. handleError
					// compares later errors against it to drop duplicates.
					activity.setPendingError(error)
					activity.getDialog()?.show()
				}
			} else {
				// No duration is set here, unlike the 10000 ms (10 s) used for the other abort
				// notifications.
				val config = NotificationConfig().setTitle(activity.getString(R.string.live_abort_title)).setDescription(message)
						.setSmallIconAndColor(R.drawable.ic_notification_warning, R.color.notification_warning)
				if (!activity.isFinishing) {
					activity.getNotificationFragment().setNotification(config)
				}
			}
			return message
		}

		/**
		 * Shows the connected devices screen when the device limit is reached
		 */
		private fun showConnectedDevices(activity: FipActivity): String {
			val message = activity.getString(R.string.connected_devices_limit_message)
			// The limit flag is set before the screen is shown, on every MaxDevices error.
			activity.mainViewModel.setDeviceLimitReached(true)
			// A fragment already registered under the tag is reused, and its arguments are
			// replaced on each call.
			val fragment = activity.supportFragmentManager.findFragmentByTag("ft_more_connected_devices") as ConnectedDevicesFragment?
			val devicesFragment = fragment ?: ConnectedDevicesFragment()
			devicesFragment.arguments = ConnectedDevicesFragment.createArguments(R.string.connected_devices_limit_message)
			// The screen is pushed onto the back stack. The menu_close item pops it again in
			// onOptionsItemSelected.
			activity.replaceFragment(devicesFragment, "ft_more_connected_devices")
			return message
		}

		/**
		 * Shows a blocking dialog for an error that stops playback
		 */
		private fun showFatalError(activity: FipActivity, error: AppError): String {
			val message = activity.getString(R.string.fatal_error_message)
			// No listener is attached, so OK only closes the dialog, unlike the Expired dialog,
			// which restarts startup.
			val fatalDialog = ConfirmDialog.createMessageOnly(activity, activity.getString(R.string.fatal_error_title), message)
			fatalDialog.setCancelable(false)
			activity.setDialog(fatalDialog)
			if (!activity.isFinishing) {
				activity.setPendingError(error)
				activity.getDialog()?.show()
			}
			// The error is tracked in analytics even when the activity is finishing and no dialog
			// was shown.
			AnalyticsEvents.trackErrorEvent(message, error.getErrorDetail())
			return message
		}
	}

	override fun getToolbar(): Toolbar {
		// Only valid after onCreate has found the toolbar. An earlier call throws on the null
		// assertion.
		return toolbar!!
	}

	fun setActionBarTitle(title: String) {
		// The title is stored even while hidden, so setTitleHidden(false) can restore it later.
		supportActionBar?.setDisplayShowTitleEnabled(true)
		if (!titleHidden) {
			supportActionBar?.setTitle(title)
		}
		this.title = title
	}

	override fun setToolbarVisible(display: Boolean) {
		// On leanback devices the toolbar is always gone, whatever display asks for. With a null
		// toolbar, the branches below do nothing.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
			toolbar?.let {
				it.setGone()
				return
			}
		}
		if (display) {
			toolbar?.setVisible()
		} else {
			toolbar?.setGone()
		}
	}

	override fun setTitleHidden(display: Boolean) {
		// A true argument hides the title. The text is set on every call, but the menu is rebuilt
		// only when the flag actually changes.
		if (display) {
			supportActionBar?.setTitle("")
		} else {
			supportActionBar?.setTitle(title)
		}
		if (titleHidden != display) {
			titleHidden = display
			invalidateOptionsMenu()
		}
		(contentContainer?.layoutParams as CoordinatorLayout.LayoutParams).behavior = if (titleHidden) null else AppBarLayout.ScrollingViewBehavior()
		if (titleHidden) {
			// Elevation is only zeroed here and is never restored in this method.
			appBarLayout?.elevation = 0f
		}
	}

	/**
	 * Mark player as locked and refresh the options menu
	 *
	 *  @param playerLocked boolean
	 */
	override fun setPlayerLocked(playerLocked: Boolean) {
		this.playerLocked = playerLocked
		// The menu rebuild runs onCreateOptionsMenu, which reads playerLocked.
		invalidateOptionsMenu()
	}

	/**
	 * Set icons in toolbar to a specific color
	 *
	 * @param color Color to use
	 */
	override fun tintToolbarIcons(color: Int) {
		// super tints the regular toolbar icons. The cast button lives in the action provider, so
		// it is tinted separately below.
		super.tintToolbarIcons(color)

		mediaRouteProvider?.let {
			// A ColoredMediaRouteButton takes the color directly. Any other button is tinted
			// through the provider's setColor.
			if (it.getMediaRouteButton() is ColoredMediaRouteButton) {
				(it.getMediaRouteButton() as ColoredMediaRouteButton?)?.setCastButtonColor(color)
			} else {
				it.setColor(color)
			}
		}
	}

	/**
	 * To allow picture in picture only in specific scenarios
	 *
	 * @param shown true to disable pip when user leave
	 */
	fun setPipBlocked(shown: Boolean) {
		// A true value suppresses picture in picture for the next onUserLeaveHint only, because
		// that method resets the flag.
		pipBlocked = shown
	}

	fun setFullscreen(fullscreen: Boolean) {
		this.fullscreen = fullscreen
	}

	/**
	 * Apply the requested orientation unless the device is a tablet
	 */
	fun setScreenOrientation(orientation: Int) {
		// Tablets keep their current orientation. Only other devices get the requested one.
		if (!ResourceHelper.isTablet(this)) {
			requestedOrientation = orientation
		}
	}

	/**
	 * Set up views and extract extras into fields
	 *
	 *  @param savedInstanceState the saved state instance or null
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The secure window flag is applied before the layout is set.
		applySecureWindowFlag()
		errorProvider = (this.application as BaseApplication).sessionManager.errorManager

		// Everything below looks up views, so it must follow setContentView.
		setContentView(R.layout.activity_fip)

		// Registers the insets listener on the inflated app bar. Insets are applied later, after
		// fullscreen may have changed.
		setupWindowInsets()

		this.toolbar = findViewById(R.id.toolbar)
		this.appBarLayout = findViewById(R.id.app_bar_layout)
		this.contentContainer = findViewById(R.id.fragment_container)

		setSupportActionBar(this.toolbar)
		// The listener is registered before handleIntent commits the first fragment, so that
		// commit already updates the title and app bar behavior.
		registerBackStackListener()
		this.toolbar?.setTitleTextAppearance(this, R.style.ToolbarTitle)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// When the intent has no extras, restoreFromBundle changes nothing, and the content path
		// runs with all fields still null.
		handleIntent(intent?.extras)

		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				// The soft keyboard is hidden on every back press, even one that a Checkable
				// fragment consumes.
				WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.ime())

				val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
				// A Checkable fragment reporting checked consumes the press, and nothing else
				// happens. Every other fragment lets the press pop or finish.
				if (if (fragment is Checkable) {
					!(fragment as Checkable).isChecked()
				} else {
					true
				}
				) {
					// With one entry or fewer, a pop would leave the container empty, so the
					// activity finishes instead. For example, the first detail pushed by
					// handleIntent is entry 1.
					if (supportFragmentManager.backStackEntryCount <= 1) {
						finish()
					} else {
						supportFragmentManager.popBackStack()
					}
				}
			}
		})
	}

	/**
	 * Extract information from intent and act accordingly
	 *
	 *  @param bundle the bundle containing extras
	 */
	private fun handleIntent(bundle: Bundle?) {
		// A new intent with extras resets all the extra fields. Values from a previous intent
		// survive only when the new intent has none.
		restoreFromBundle(bundle)

		// The record path wins over any content fields the same intent carries.
		if (record != null || recordingId != null) {
			supportActionBar?.title = getString(R.string.record_detail_title)
			showRecordFragment()
		} else {
			// A content object overrides contentId and universe. The EPG id from the extras is
			// kept only when the content has no channelId.
			content?.let {
				contentId = it.id
				universe = it.universe
				channelEpgId = it.channelId ?: channelEpgId
			}
			showContentDetail()
		}

		subscribedOption?.let {
			val config = NotificationConfig().setTitle(it).setDescription(getString(R.string.subscribed_option_message)).setSmallIconAndColor(R.drawable.ic_notification_info, R.color.notification_info)
			// The notification is posted 200 ms later on the container. With no container, nothing
			// is shown.
			contentContainer?.postDelayed({ getNotificationFragment().setNotification(config) }, 200L)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// The menu is re-inflated on every invalidateOptionsMenu call, so all visibility and tint
		// choices below are reapplied each time.
		menuInflater.inflate(R.menu.menu_fip, menu)

		// castItem holds the menu_close item. Its visibility follows playerLocked and
		// menuTitleVisible.
		val castItem = menu.findItem(R.id.menu_close)
		val searchItem = menu.findItem(R.id.menu_search)
		// Search and settings items are always hidden on this screen.
		searchItem?.setVisible(false)
		val settingsItem = menu.findItem(R.id.menu_settings)
		settingsItem?.setVisible(false)

		com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item)
		// The cast requires the menu resource to declare a Gen8MediaRouteActionProvider on this
		// item.
		mediaRouteProvider = MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)) as Gen8MediaRouteActionProvider
		// Three states: locked (no close item, background or navigation icon), title hidden
		// (transparent, white icons) and normal (theme background, primary color icons).
		if (playerLocked) {
			castItem.setVisible(false)
			this.toolbar?.setBackgroundResource(0)
			this.toolbar?.navigationIcon = null
		} else if (titleHidden) {
			this.toolbar?.setNavigationIcon(R.drawable.ic_back)
			this.toolbar?.setBackgroundResource(0)
			this.toolbar?.setTitleTextAppearance(this, R.style.ToolbarTitle_Transparent)
			castItem.setVisible(menuTitleVisible)
			tintToolbarIcons(Color.WHITE)
		} else {
			this.toolbar?.setNavigationIcon(R.drawable.ic_back)
			this.toolbar?.setBackgroundColor(ThemeAttributes.getColorAttr(this, R.attr.toolbarBackground))
			this.toolbar?.setTitleTextAppearance(this, R.style.ToolbarTitle)
			castItem.setVisible(menuTitleVisible)
			tintToolbarIcons(ThemeAttributes.getColorAttr(this, android.R.attr.colorPrimary))
		}
		return super.onCreateOptionsMenu(menu)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// handleIntent runs again and may push another detail. showContentDetailFragment skips the
		// push when the tag and arguments match the current fragment.
		handleIntent(intent.extras)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val itemId = item.itemId
		return when {
			// Close pops the connected devices screen, asks a record detail to stop playback, and
			// otherwise finishes the activity.
			itemId == R.id.menu_close -> {
				val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
				if (fragment is ConnectedDevicesFragment) {
					supportFragmentManager.popBackStack()
				} else if (fragment is RecordFipFragment) {
					fragment.stopPlaybackIfNeeded(true)
				} else {
					finish()
				}
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Stop remote control and remove error listener
	 */
	override fun onPause() {
		super.onPause()
		// Removing the observer on pause means errors are handled only while resumed. onResume
		// adds it back.
		errorProvider.getFirstErrorLiveData().removeObserver(this.errorObserver)
	}

	/**
	 * Listen for the close action while in picture in picture and finish the task when leaving it
	 *
	 *  @param isInPictureInPictureMode
	 */
	override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode)
		// The close receiver is registered only for the time spent in picture in picture.
		if (isInPictureInPictureMode) {
			val intentFilter = IntentFilter("CLOSE_PIP_INTENT_ACTION")
			LocalBroadcastManager.getInstance(this).registerReceiver(closePipReceiver, intentFilter)
		} else {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closePipReceiver)
			// If the activity is already stopped when the mode ends, the task is removed at once.
			// Otherwise the finish is deferred through pendingFinish.
			if (stopped) {
				finishAndRemoveTask()
			} else {
				// Finish later through finish()
				pendingFinish = true
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// The observer is added only when the LiveData has no active observer, so repeated resumes
		// do not register it twice.
		if (!errorProvider.getFirstErrorLiveData().hasActiveObservers()) {
			errorProvider.getFirstErrorLiveData().observe(this, this.errorObserver)
		}
		// System bars are shown again on every resume.
		ActivityUtils.showSystemBars(this)
	}

	override fun onStart() {
		super.onStart()
		stopped = false
	}

	override fun onStop() {
		super.onStop()
		stopped = true
	}

	override fun onUserLeaveHint() {
		super.onUserLeaveHint()

		// Picture in picture needs all three: not blocked, currentFragment reporting active
		// content, and device support.
		if (!pipBlocked && currentFragment?.isContentActive() == true && ActivityUtils.isPipSupported(this)) {
			AnalyticsEvents.trackEvent(this.getString(R.string.pip_analytics_category), this.getString(R.string.pip_analytics_user_leave))

			if (ActivityUtils.hasPictureInPicturePermission(this)) {
				// Initiate pictureInPicture if permission already granted
				var parameters: String? = null
				// The accessibility parameter is added only when that check returns a non-null
				// answer.
				ActivityUtils.isSamsungAccessibilityEnabled(this)?.let {
					parameters = this.getString(R.string.pip_analytics_parameters, if (it) "on" else "off")
				}

				// enterPictureInPictureMode can throw. stopPresenter and the success event run
				// only when entering did not throw, and a failure is tracked as an error.
				try {
					enterPictureInPictureMode()
					currentFragment?.stopPresenter()
					AnalyticsEvents.trackAction(this.getString(R.string.pip_analytics_action), this.getString(R.string.pip_analytics_started), parameters?.let { mapOf("parameters" to it) })
				} catch (e: java.lang.Exception) {
					AnalyticsEvents.trackError(this.getString(R.string.pip_analytics_action), this.getString(R.string.pip_analytics_failed), parameters?.let { mapOf("parameters" to it) }, e)
				}
			} else {
				// Whether the permission screen was already displayed controls both the analytics
				// parameter and whether the settings screen is opened.
				val analyticsPermission = ServiceLocator.getService(this).getBoolean("settings", "picture_in_picture_permission_displayed", false)
				AnalyticsEvents.trackAction(this.getString(R.string.pip_analytics_action), this.getString(R.string.pip_analytics_permission_missing), if (analyticsPermission) null else mapOf("parameters" to this.getString(R.string.pip_analytics_permission_request)))

				if (!analyticsPermission) {
					ActivityUtils.openPipSettings(this)
				}
			}
		}
		// The block is reset after every leave hint.
		pipBlocked = false
	}

	override fun finish() {
		// Set by a picture in picture exit while the activity was still started.
		if (pendingFinish) {
			finishAndMoveToLauncher(this)
		} else {
			super.finish()
		}
	}

	override fun finishTask() {
		// On leanback devices, every activity in the task affinity is finished. Elsewhere only
		// this one finishes, through the override above.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
			finishAffinity()
		} else {
			finish()
		}
	}

	override fun setChannelProgram(channel: Channel, program: Program?) {
		// These values replace the fields that restoreFromBundle filled, and later detail
		// arguments built here read them.
		this.channel = channel
		this.program = program
	}

	/**
	 * Catches all changes of the back stack
	 */
	private fun registerBackStackListener() {
		supportFragmentManager.addOnBackStackChangedListener {
			supportFragmentManager.backStackEntryCount
			// Runs on every back stack change, including pops, so the title and app bar follow
			// whichever fragment is now on top.
			updateAppBarBehavior()
		}
	}

	/**
	 * Update the AppBarLayout behavior according to the fragment visibility if needed
	 */
	private fun updateAppBarBehavior() {
		// An empty container changes nothing.
		supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
			// Returning to a content detail makes it currentFragment again. Content detail and
			// RecordFragment get no app bar behavior, and every other fragment gets
			// AppBarBehavior.
			val hide = it is ContentFipFragment
			if (hide) {
				currentFragment = (it as SettingsFragment?)
			}
			// A fragment without a tag leaves the title and close item as they were.
			it.tag?.let { fragmentTag -> updateTitleForTag(fragmentTag) }
			(appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams).behavior = if (hide || it is RecordFragment) null else AppBarBehavior(this, null)
		}
	}

	/**
	 * Set title and menu visibility according to the fragment tag
	 */
	private fun updateTitleForTag(fragmentTag: String) {
		// The close item becomes visible only for packs, record detail and unlisted tags. For
		// example, "ft_content_detail" falls to else: the title is hidden, home is shown and the
		// close item is visible.
		var visibility = false
		when (fragmentTag) {
			"ft_packs" -> {
				this.applyTitle(R.string.packs_title)
				visibility = true
			}
			"ft_record_detail" -> {
				this.applyTitle(R.string.record_detail_title)
				visibility = true
			}
			"ft_more_help_epg",
			"ft_more_help_service_list_epg" -> this.applyTitle(R.string.help_section_title)
			"ft_more_help" -> this.applyTitle(R.string.more_help_title)
			"ft_more_help_report" -> this.applyTitle(R.string.help_report_title)
			"ft_more_help_details" -> this.applyTitle(R.string.help_section_title)
			"ft_catalog" -> this.applyTitle(R.string.catalog_title)
			"ft_more_favorite_channels" -> this.applyTitle(R.string.favorite_channels_title)
			"ft_downloads" -> this.applyTitle(R.string.downloads_title)
			"ft_more_download_settings" -> this.applyTitle(R.string.downloads_title)
			"ft_more_connected_devices" -> this.applyTitle(R.string.connected_devices_title)
			"ft_record",
			"ft_record_settings" -> {
				// Both record tags show the records title, just as applyTitle would.
				supportActionBar?.setDisplayShowTitleEnabled(true)
				supportActionBar?.title = getString(R.string.records_title)
			}
			"ft_reminder_settings" -> this.applyTitle(R.string.reminder_settings_title)
			"ft_select_offer_vod" -> supportActionBar?.setDisplayShowTitleEnabled(true)
			else -> {
				visibility = true
				supportActionBar?.setDisplayShowTitleEnabled(false)
				supportActionBar?.setDisplayShowHomeEnabled(true)
			}
		}

		// The listener is reset on each tag change. A navigation click goes through the back
		// callback registered in onCreate.
		this.toolbar?.setNavigationOnClickListener { view: View? ->
			this.onBackPressedDispatcher.onBackPressed()
		}

		this.setMenuTitleVisible(visibility)
	}

	private fun restoreRecordFragment() {
		// Only restores currentFragment when the container already holds a record detail.
		supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
			if (it is RecordFipFragment) {
				currentFragment = (it as SettingsFragment?)
			}
		}
	}

	private fun applyTitle(titleRes: Int) {
		supportActionBar?.setDisplayShowTitleEnabled(true)
		supportActionBar?.title = getString(titleRes)
	}

	private fun setMenuTitleVisible(shouldBeVisible: Boolean) {
		// The menu is rebuilt only when the visibility actually changes.
		if (menuTitleVisible != shouldBeVisible) {
			menuTitleVisible = shouldBeVisible
			invalidateOptionsMenu()
		}
	}

	/**
	 * Show content detail
	 */
	private fun showContentDetail() {
		// A media stream from a download or the VOD builder opens the VOD detail directly.
		if (mediaStream != null) {
			val detailFragment = ContentFipFragment()
			detailFragment.arguments = ContentFipFragment.buildMediaStreamArguments(contentId, universe, programName, programThumbnail, mediaStream)
			showContentDetailFragment(detailFragment, "ft_content_detail_vod")
			return
		}
		// Look up the channel first when only its ids are known
		if (channel == null && (channelEpgId != null || channelServiceId != null || contentId == null)) {
			val ld: LiveData<Channel?>
			if (channelEpgId != null) {
				ld = channelViewModel.getFilteredChannels { channel: Channel -> channel.epgId == channelEpgId }
			} else if (channelServiceId != null) {
				ld = channelViewModel.getFilteredChannels { channel: Channel -> channel.serviceId == channelServiceId }
			} else {
				ld = channelViewModel.getFilteredChannels(null)
			}
			// Only the first emission is used. If that emission is a null channel, no fragment is
			// shown at all.
			ld.observe(this) { channel: Channel? ->
				ld.removeObservers(this)
				if (channel != null) {
					this.channel = channel
					val detailFragment = ContentFipFragment()
					detailFragment.arguments = ContentFipFragment.buildArguments(null, this.channel, thematic, contentId, universe, programName, programThumbnail)
					showContentDetailFragment(detailFragment, "ft_content_detail")
				}
			}
		} else {
			// Reached with a known channel, or with a content id and no channel ids. For example,
			// buildContentIdArguments leaves program and channel null, so the tag is
			// "ft_content_detail_vod".
			val detailFragment = ContentFipFragment()
			detailFragment.arguments = ContentFipFragment.buildArguments(program, channel, thematic, contentId, universe, programName, programThumbnail)
			showContentDetailFragment(detailFragment, if (program != null || channel != null) "ft_content_detail" else "ft_content_detail_vod")
		}
	}

	/**
	 * This function displays the EPG content detail for the given channel
	 *
	 * @param channel Current channel to play
	 * @param content Content to display
	 * @param imageUrl Image url of the content to display
	 * @param programs Current program list for the channel
	 */
	private fun showContent(channel: Channel, content: Content, imageUrl: String?, programs: List<Program>?) {
		this.channel = channel
		// An empty or null program list leaves program null.
		this.program = programs?.firstOrNull()

		this.currentFragment = (ContentFipFragment().apply {
			arguments = ContentFipFragment.buildArguments(programs?.firstOrNull(), this@FipActivity.channel, this@FipActivity.thematic, content.id, content.universe, content.title, imageUrl)
		})

		// Replaces directly, with no duplicate check, unlike showContentDetailFragment.
		replaceFragment(currentFragment!!, "ft_content_detail")
	}

	/**
	 * This function handles the display of the record detail fragment
	 */
	private fun showRecordFragment() {
		val detailFragment = RecordFipFragment()
		val record = this.record
		val recordingId = this.recordingId
		// A record takes precedence over a recording id. With neither, the fragment gets no
		// arguments.
		if (record != null) {
			detailFragment.arguments = RecordFipFragment.forRecord(record)
		} else if (recordingId != null) {
			detailFragment.arguments = RecordFipFragment.forRecordingId(recordingId)
		}
		// The duplicate check happens in showRecordDetailFragment.
		showRecordDetailFragment(detailFragment)
	}

	/**
	 * This function displays the content detail fragment depending on the fragments arguments
	 *
	 * @param newContentDetailFragment the new ContentFipFragment
	 */
	private fun showContentDetailFragment(newContentDetailFragment: ContentFipFragment?, tag: String) {
		newContentDetailFragment?.let {
			val backStackEntryCount = supportFragmentManager.backStackEntryCount
			// The current fragment is compared only when the back stack is non-empty. With an
			// empty stack, the new fragment is always pushed.
			val currentDetailFragment = if (backStackEntryCount > 0) supportFragmentManager.findFragmentById(R.id.fragment_container) else null
			// Same tag and same arguments means no new transaction. Only the app bar behavior,
			// title and currentFragment are refreshed.
			if (currentDetailFragment?.tag == tag && ContentFipFragment.hasSameArguments(currentDetailFragment.arguments, it.arguments)) {
				this.updateAppBarBehavior()
			} else {
				currentFragment = (newContentDetailFragment)
				replaceFragment(newContentDetailFragment, tag)
			}
		}
	}

	/**
	 * This function displays the record detail fragment depending on the fragments arguments
	 *
	 * @param newRecordDetailFragment the new RecordFipFragment
	 */
	private fun showRecordDetailFragment(newRecordDetailFragment: RecordFipFragment) {
		val backStackEntryCount = supportFragmentManager.backStackEntryCount
		val currentDetailFragment = if (backStackEntryCount > 0) supportFragmentManager.findFragmentById(R.id.fragment_container) else null
		// isSameTarget receives null current arguments when the back stack is empty.
		if (RecordFipFragment.isSameTarget(currentDetailFragment?.arguments, newRecordDetailFragment.arguments)) {
			this.restoreRecordFragment()
		} else {
			currentFragment = (newRecordDetailFragment)
			replaceFragment(newRecordDetailFragment, "ft_record_detail")
		}
	}

	/**
	 * Restarts the startup job when the error dialog is confirmed
	 *
	 *  @param activity
	 */
	class ErrorDialogListener(private val errorDialogListenerActivity: FipActivity) : ConfirmDialog.ConfirmDialogListener {

		override fun onOkClicked() {
			// Reached from the OK button of the Expired live abort dialog.
			errorDialogListenerActivity.launchStartupJob()
		}
	}

	/**
	 * Runs the application startup again in the background
	 */
	private fun launchStartupJob() {
		(application as BaseApplication).checkIfHaveAuthorizedLinesAndRefreshUserData(true)
	}

	/**
	 * Show the offer selection fragment
	 *
	 * @param args arguments of the offer selection
	 * @param listener the listener
	 */
	override fun showOfferSelection(args: Bundle, listener: SelectOfferVODFragment.OfferSelectionListener) {
		val offerSelectionFragment = SelectOfferVODFragment.newInstance(args, listener)
		// The "ft_select_offer_vod" tag later enables the title without setting its text.
		replaceFragment(offerSelectionFragment, "ft_select_offer_vod")
	}

	/**
	 * Show downloads fragments
	 */
	override fun showDownloads() {
		// As with the other list screens below, a fragment already registered under the tag is
		// reused, and a new one is created only when none exists.
		var downloadsFragment = supportFragmentManager.findFragmentByTag("ft_downloads") as DownloadsFragment?
		if (downloadsFragment == null) {
			downloadsFragment = DownloadsFragment()
		}
		replaceFragment(downloadsFragment, "ft_downloads")
	}

	/**
	 * Show reminder settings fragments
	 */
	override fun showReminderSettings() {
		var reminderSettingsFragment =
				supportFragmentManager.findFragmentByTag("ft_reminder_settings") as ChannelsFragment?
		if (reminderSettingsFragment == null) {
			reminderSettingsFragment = ChannelsFragment()
		}

		replaceFragment(reminderSettingsFragment, "ft_reminder_settings")
	}

	override fun onReminderSettingsClicked() {
		showReminderSettings()
	}

	/**
	 * Show record details
	 *
	 * @param record Record to display
	 */
	override fun showRecord(record: Record) {
		currentFragment = (RecordFipFragment().apply {
			arguments = RecordFipFragment.forRecord(record)
		})
		replaceFragment(currentFragment!!, "ft_record_detail")
	}

	/**
	 * Show the record details when it can be played, otherwise a dialog explaining its status
	 *
	 * @param record Record to display
	 */
	override fun showRecordStatus(record: Record) {
		// Started records open the detail. Others get an OK dialog, with a distinct message for
		// TERMINATED and a shared one for every other status.
		if (record.hasStarted) {
			showRecord(record)
		} else {
			when (record.status) {
				RecordStatus.TERMINATED -> ConfirmDialog.createWithOk(this, "", getString(R.string.record_terminated_message), getString(R.string.record_dialog_button)).show()
				else                    -> ConfirmDialog.createWithOk(this, "", getString(R.string.record_unavailable_message), getString(R.string.record_dialog_button)).show()
			}
		}
	}

	override fun showRecordings() {
		var f = supportFragmentManager.findFragmentByTag("ft_record") as RecordFragment?
		if (f == null) {
			f = RecordFragment()
		}
		replaceFragment(f, "ft_record")
	}

	override fun showRecordSettings() {
		var f = supportFragmentManager.findFragmentByTag("ft_record_settings") as RecordSettingsFragment?
		if (f == null) {
			f = RecordSettingsFragment()
		}
		replaceFragment(f, "ft_record_settings")
	}

	/**
	 * Display download settings
	 */
	override fun showDownloadSettings() {
		var f = supportFragmentManager.findFragmentByTag("ft_more_download_settings") as DownloadSettingsFragment?
		if (f == null) {
			f = DownloadSettingsFragment()
		}
		replaceFragment(f, "ft_more_download_settings")
	}

	/**
	 * Display a specific download
	 *
	 * @param download Download item
	 */
	override fun showDownloadDetail(download: DownloadItem) {
		// Nothing is shown unless the download has a media stream whose content is a
		// Gen8MediaContent.
		val m = download.mediaStream
		if (m != null) {
			if (m.mediaContent is Gen8MediaContent) {
				val content = m.mediaContent as Gen8MediaContent
				currentFragment = (ContentFipFragment().apply {
					// The image URL is computed only when the content has images, and is null
					// otherwise.
					arguments = ContentFipFragment.buildMediaStreamArguments(content.getId(), Gen8Converters.toUniverse(content.universe), content.getTitle(), content.images?.let { ImageUtils.getImageUrl(it, this@FipActivity, ImageFormat.FORMAT_16_9, TileSize.EXTRA_TALL) }, m)
				})
				replaceFragment(currentFragment!!, "ft_content_detail_vod")
			}
		}
	}

	/**
	 * Open the detail of a content
	 *
	 * @param content Content to display
	 */
	override fun onContentAction(content: Content) {
		val action = content.action
		// Only DisplayFip actions open a detail. Any other action, or none, is ignored.
		if (action != null && action is Action.DisplayFip) {
			val contentImageUrl = ImageUtils.getImageUrl(content.images, this, ImageFormat.FORMAT_16_9, TileSize.EXTRA_TALL, emptyList(), true)
			// EPG content needs its channel. If channelId is null or getChannelByEpgId finds no
			// channel, nothing is shown.
			if (content.context == ContentType.EPG) {
				content.channelId?.let { epgId ->
					channelViewModel.getChannelByEpgId(epgId)?.let { lChannel ->
						val epgLd = channelViewModel.getEpgForChannel(content.id, epgId)
						// Only the first EPG emission is used, and showContent takes its first
						// program.
						epgLd.observe(this) { lPrograms ->
							epgLd.removeObservers(this)
							showContent(lChannel, content, contentImageUrl, lPrograms)
						}
					}
				}
			} else {
				// Non-EPG content opens as VOD, with no channel or program.
				currentFragment = (ContentFipFragment().apply {
					arguments = ContentFipFragment.buildArguments(null, null, thematic, content.id, content.universe, content.title, contentImageUrl)
				})
				replaceFragment(currentFragment!!, "ft_content_detail_vod")
			}
		}
	}

	/**
	 * Display packs list corresponding to the content
	 *
	 * @param contentDetails Content information
	 */
	override fun showPacks(contentDetails: ContentDetails) {
		// A packs fragment registered under the tag is reused, and its arguments are replaced with
		// the new content details.
		val f = supportFragmentManager.findFragmentByTag("ft_packs") as PacksFragment? ?: PacksFragment()
		f.arguments = PacksFragment.argumentsFor(contentDetails)
		replaceFragment(f, "ft_packs")
	}

	/**
	 * Show pack details
	 *
	 * @param packId Pack Id to Display
	 */
	override fun showPackDetail(packId: String) {
		currentFragment = (ContentFipFragment().apply {
			// The pack id is passed as the content id, with the PROVIDER universe.
			arguments = ContentFipFragment.buildArguments(null, null, thematic, packId, Universe.PROVIDER, null, null, null)
		})
		replaceFragment(currentFragment!!, "ft_content_detail_vod")
	}

	/**
	 * Display a VOD detail
	 *
	 * @param episode Episode information to display
	 * @param universe Content universe
	 * @param seriesInfo Series information
	 */
	override fun showVodDetail(episode: ContentDetails, universe: Universe?, seriesInfo: Gen8SerieInfo?) {
		// Display VOD details
		currentFragment = (ContentFipFragment().apply {
			// Builds the episode arguments with no program, channel or thematic.
			arguments = ContentFipFragment.buildEpisodeArguments(null, null, null, episode.id, universe, episode.title, ImageUtils.getImageUrl(episode.images, this@FipActivity, ImageFormat.FORMAT_16_9, TileSize.EXTRA_TALL), seriesInfo, true)
		})
		replaceFragment(currentFragment!!, "ft_content_detail_vod")
	}

	/**
	 * Show specific channel in option
	 *
	 * @param optionName option name
	 * @param channelEpgId EPG id of the channel matching the option
	 */
	override fun showChannelOption(optionName: String, channelEpgId: String) {
		// Only the first emission is used. The notification below is posted even when no channel
		// matches.
		val ld = channelViewModel.getFilteredChannels { planet: Channel -> planet.epgId == channelEpgId }
		ld.observe(this) { planet: Channel? ->
			ld.removeObservers(this@FipActivity)
			planet?.let {
				val detailFragment = channelViewModel.getCurrentProgram(it)
				// The detail opens with the first current program value, which may be null.
				detailFragment.observe(this) { program ->
					detailFragment.removeObservers(this@FipActivity)
					run {
						showProgramDetail(planet, program)
					}
				}
			}
			val config = NotificationConfig().setTitle(optionName).setDescription(getString(R.string.subscribed_option_message)).setSmallIconAndColor(R.drawable.ic_notification_info, R.color.notification_info)
			contentContainer?.postDelayed({ getNotificationFragment().setNotification(config) }, 200L)
		}
	}

	private fun showProgramDetail(planet: Channel, program: Program?) {
		val detailFragment = ContentFipFragment().apply {
			arguments = ContentFipFragment.buildArguments(program, planet, thematic, program?.plurimediaId, Universe.AGGREGATE, (program?.title
					?: ""), program?.image)
		}
		val fm = supportFragmentManager
		// Pops the entire back stack at once, so the count is 0 and showContentDetailFragment
		// always pushes the new detail as the only entry.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

		showContentDetailFragment(detailFragment, "ft_content_detail")
	}

	/**
	 * Show help details
	 *
	 * @param key Entry to display help
	 */
	override fun showHelpDetails(key: String) {
		// A help fragment registered under the tag is reused, and the key is passed through new
		// arguments on every call.
		var helpDetailsFragment = supportFragmentManager.findFragmentByTag("ft_more_help_details") as HelpDetailsFragment?

		if (helpDetailsFragment == null) {
			helpDetailsFragment = HelpDetailsFragment()
		}

		helpDetailsFragment.arguments = HelpDetailsFragment.newInstance(key)

		replaceFragment(helpDetailsFragment, "ft_more_help_details")
	}

	/**
	 * Selecting a store does nothing in this activity.
	 */
	override fun onStoreSelected(storeId: String) {

	}

	/**
	 * Show favorite channels fragments
	 */
	override fun showFavoriteChannels() {
		var fcF = (supportFragmentManager.findFragmentByTag("ft_more_favorite_channels") as FavoriteChannelsFragment?)
		if (fcF == null) {
			fcF = FavoriteChannelsFragment()
		}
		replaceFragment(fcF, "ft_more_favorite_channels")
	}

	/**
	 * Show catalog fragments
	 */
	override fun showCatalog() {
		var catalogFragment = supportFragmentManager.findFragmentByTag("ft_catalog") as CatalogFragment?
		if (catalogFragment == null) {
			catalogFragment = CatalogFragment()
		}
		replaceFragment(catalogFragment, "ft_catalog")
	}

	/**
	 * Display a series detail
	 *
	 * @param contentDetail Content information
	 * @param gen8SeriesInfo Series information
	 */
	override fun showSeriesDetail(contentDetail: ContentDetails, gen8SeriesInfo: Gen8SerieInfo?) {
		currentFragment = (ContentFipFragment().apply {
			// The id fallback order is series serieId, then seasonId, then the content's seriesId,
			// then its seasonId. Images come from the series info when it is present.
			arguments = ContentFipFragment.buildSeriesArguments(thematic, gen8SeriesInfo?.serieId ?: gen8SeriesInfo?.seasonId
			?: contentDetail.seriesId
			?: contentDetail.seasonId, contentDetail.seriesTitle, ImageUtils.getImageUrl(gen8SeriesInfo?.images
					?: contentDetail.images, this@FipActivity, ImageFormat.FORMAT_16_9, TileSize.EXTRA_TALL), gen8SeriesInfo)
		})
		replaceFragment(currentFragment!!, "ft_content_detail_vod")
	}

	override fun getNotificationFragment(): NotificationFragment {
		// The layout must contain a NotificationFragment with this id. Otherwise the cast throws.
		return supportFragmentManager.findFragmentById(R.id.notification_fragment) as NotificationFragment
	}

	/**
	 * To be sure fragment are added to the app bar layout without behavior issue
	 *
	 * @param fragment fragment to add or set
	 * @param tag tag associated to the fragment
	 * @param addToBackStack flag to add or not the current transaction to the back stack
	 */
	fun replaceFragment(fragment: Fragment, tag: String, addToBackStack: Boolean = true) {
		val fragmentManager: FragmentManager = supportFragmentManager
		val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
		// Every caller in this activity uses the default, so each swap can be undone with back.
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null)
		}
		// commit() is asynchronous. The back stack listener sets the final title after the
		// transaction runs.
		fragmentTransaction.replace(R.id.fragment_container, fragment, tag).commit()
		(appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams).behavior = if (fragment is ContentFipFragment) null else AppBarBehavior(this, null)
		// The title is cleared now, and updateTitleForTag fills it in from the tag once the commit
		// lands.
		ActivityUtils.setActionBarTitle(this, "")
	}

	/**
	 * The Error receiver
	 */
	private val errorObserver = Observer { error: AppError? ->
		showError(error)
	}

	private fun showError(error: AppError?) {
		// Null errors are ignored. Empty messages, or a null currentFragment, mean the fragment
		// shows nothing.
		error?.let {
			FipActivity.handleError(this, it)?.apply {
				if (this.isNotEmpty()) {
					currentFragment?.showMessage(this)
				}
			}
		}
	}

	private fun finishAndMoveToLauncher(applicationContext: Context) {
		val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val appTasks = activityManager.appTasks
		// Every app task whose base intent has the launcher category is moved to front before this
		// task is removed.
		for (appTask in appTasks) {
			val taskInfo = appTask.taskInfo
			// categories can be null, which counts as not a launcher task.
			if (taskInfo.baseIntent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true) {
				appTask.moveToFront()
			}
		}
		finishAndRemoveTask()
	}

	private fun setupWindowInsets() {
		val layoutAppBar = findViewById<AppBarLayout>(R.id.app_bar_layout)
		layoutAppBar?.let { layout ->
			ViewCompat.setOnApplyWindowInsetsListener(layout) { view, windowInsets ->
				val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
				// In fullscreen the app bar gets no status bar padding.
				layout.updatePadding(top = if (fullscreen) 0 else insets.top)
				// Example: a 24 px status bar and a 56 px action bar give 80 px plus the margin.
				// In fullscreen, only the margin is used.
				val guideLineProgramPosition = if (fullscreen) 0 else insets.top + ThemeAttributes.getDimensionAttr(this@FipActivity, R.attr.actionBarSize)
				val constraintLayoutFip = findViewById<ConstraintLayout>(R.id.fip_constraint_layout)
				val constraintSet = ConstraintSet()
				// Cloning keeps every other constraint and changes only the guideline start.
				constraintSet.clone(constraintLayoutFip)
				constraintSet.setGuidelineBegin(R.id.program_guideline, guideLineProgramPosition + resources.getDimensionPixelSize(R.dimen.fip_guideline_margin))
				constraintSet.applyTo(constraintLayoutFip)
				// Insets are returned unconsumed, so child views still receive them.
				windowInsets
			}
		}
	}
}
