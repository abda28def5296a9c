/*
 * Decides which in-app messages may show on the current screen and exposes one state flow per kind
 * (popup, banner, custom, vote) for the UI to observe. Moving to a new screen cancels the recorded
 * jobs, clears every flow and starts an IO job. That job loads the screen's messages from the
 * repository, takes the first of each kind and launches a display job for each one. A display job
 * waits the repository's delay, takes a display lock for popups and votes, then publishes the
 * message and reports a view event. User actions read the message currently in a flow, report the
 * action to analytics and the repository, and clear that flow.
 */
package app.welbevia.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.inappmessaging.InAppMessagingManager
import lock.InAppMsgLockGroup
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.LockResponse
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import inapp.messages.ButtonAction
import app.browse.ErrorMessage
import inapp.messages.InAppMessage
import inapp.messages.RemoteStatusData
import inapp.messages.VoteState
import contract.InAppMsgContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import lock.LockManager
import app.servicescore.CoreSettingsProvider
import java.util.concurrent.CancellationException

/**
 * Holds the in-app messages (popup, banner, custom, vote) displayable on the current screen.
 */
open class InAppViewModel constructor(
    initialScreenName: String = UNSET_SCREEN_NAME_SENTINEL,
    errorMessage: ErrorMessage? = null
) : ViewModel() {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(InAppViewModel::class.java)

        /**
         * Marks "no screen": setCurrentScreenName clears all messages but loads nothing for it,
         * and init skips loading when the constructor receives it.
         */
        private const val UNSET_SCREEN_NAME_SENTINEL = "unset_screen_name"

        /**
         * Event type used for "ignored_" cancellations and for the "send_by_flow" events of custom
         * messages and votes.
         */
        private const val TYPE_IN_APP_MSG = "sun_iam"
    }

    /**
     * Built on first use from InAppMessagingManager; the synchronized lazy yields one instance
     * even when IO coroutines and the main thread reach it first at the same time.
     */
    private val repositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createRepository() }

    /**
     * Lock manager taken from the services injector's event source on first use; only
     * checkLockStatusAsync calls it.
     */
    private val settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createSettings() }

    private val repository: InAppMsgContract
        get() = repositoryLazy.value

    private val settings: LockManager
        get() = settingsLazy.value

    /**
     * Screen of the last setCurrentScreenName call, compared case-sensitively by
     * screenUpdatedInMainContainer and written into view, vote and debug events.
     */
    private var currentScreenName: String = UNSET_SCREEN_NAME_SENTINEL

    private val _customEventStateFlow: MutableStateFlow<InAppMessage.Custom?> = MutableStateFlow(null)

    val customEventStateFlow: StateFlow<InAppMessage.Custom?> = _customEventStateFlow.asStateFlow()

    private val _popupEventStateFlow = MutableStateFlow<InAppMessage.Popup?>(null)

    val popupEventStateFlow: StateFlow<InAppMessage.Popup?> = _popupEventStateFlow.asStateFlow()

    private val _bannerEventStateFlow = MutableStateFlow<InAppMessage.Banner?>(null)

    val bannerEventStateFlow: StateFlow<InAppMessage.Banner?> = _bannerEventStateFlow.asStateFlow()

    /**
     * Holds the vote together with the screen name captured when it was published.
     */
    private val _voteEventStateFlow = MutableStateFlow<VoteState?>(null)

    val voteEventStateFlow: StateFlow<VoteState?> = _voteEventStateFlow.asStateFlow()

    /**
     * Loading and display jobs launched since the last screen change; cancelJobs cancels and
     * empties the list, so jobs still pending from an old screen never publish.
     */
    private val jobs: ArrayList<Job> = arrayListOf()

    private var currentJob: Job? = null

    private val _debugViewShown = MutableStateFlow(false)

    /** Whether the in-app debug view (current context and the messages' events) is shown. */
    val debugViewShown: StateFlow<Boolean> = _debugViewShown.asStateFlow()

    private val _debugEvents = MutableStateFlow<List<String>>(emptyList())

    /** The messages' events of this session, newest last, as the debug view lists them. */
    val debugEvents: StateFlow<List<String>> = _debugEvents.asStateFlow()

    /** The screen (navigation route) the user is on; setting it loads that screen's messages. */
    var currentContext: String? = null
        set(value) {
            // The field is stored first, then null is mapped to the sentinel, which clears every
            // message without loading any.
            field = value
            screenUpdatedInMainContainer(value ?: UNSET_SCREEN_NAME_SENTINEL)
        }

    fun changeDebugViewState(shown: Boolean) {
        _debugViewShown.value = shown
    }

    private fun addDebugEvent(event: String, message: InAppMessage) {
        // A new list is assigned instead of mutating the old one so the StateFlow sees a different
        // value and emits, e.g. "displayed KEY (42) on home".
        _debugEvents.value = _debugEvents.value + "$event ${message.keyEvent} (${message.id}) on $currentScreenName"
    }

    /** A message reached the screen. */
    fun onDisplayedMessage(message: InAppMessage) {
        addDebugEvent("displayed", message)
    }

    /** The user closed a message (its close action has been tracked); a vote is hidden. */
    fun onMessageDismissed(message: InAppMessage) {
        addDebugEvent("dismissed", message)
        // Only votes and custom messages are cleared here; popups and banners are cleared by their
        // consume and dismiss methods.
        if (message is InAppMessage.InAppVote) dismissVote(message)
        if (message is InAppMessage.Custom) _customEventStateFlow.value = null
    }

    /** The user asked never to see a message again (its action has been tracked). */
    fun onMessageDisabled(message: InAppMessage) {
        addDebugEvent("disabled", message)
        if (message is InAppMessage.InAppVote) dismissVote(message)
        if (message is InAppMessage.Custom) _customEventStateFlow.value = null
    }

    /**
     * Returns the banner's close action, or CloseAction when no banner is shown; trackBannerAction
     * reports it and, for close kinds, removes the banner.
     */
    fun consumeBannerAction(): ButtonAction {
        val banner = _bannerEventStateFlow.value
        return (banner?.buttonCloseAction ?: ButtonAction.CloseAction).also {
            trackBannerAction(it)
        }
    }

    /**
     * Returns the banner's button action; when that is neither close kind, the banner stays on
     * screen after being reported.
     */
    fun consumeBannerSecondaryAction(): ButtonAction {
        val banner = _bannerEventStateFlow.value
        return (banner?.buttonAction ?: ButtonAction.CloseAction).also {
            trackBannerAction(it)
        }
    }

    /**
     * Reports an error on an in-app vote:
     * - Sends a close action for the vote.
     * - Tracks an "ignored" event with the given cause.
     * - Reports the error event.
     *
     * @param inAppVote The vote concerned
     * @param error Error event key
     * @param cause Short cause label
     * @param exception The underlying exception
     */
    fun reportVoteError(
        inAppVote: InAppMessage.InAppVote,
        error: String,
        cause: String,
        exception: Exception?,
    ) {
        // The repository call runs in a coroutine so the caller does not suspend; the ignored
        // event and the error event below are sent at once, possibly before the repository call
        // completes.
        viewModelScope.launch {
            repository.onMessageAction(RemoteStatusData.IN_APP_VOTE, inAppVote.id, ButtonAction.CloseAction)
        }
        trackCanceledEvent(inAppVote.keyEvent, cause)
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder()
                .typeError()
                .key(error)
                .value(cause)
                .addToKvStore(exception)
                .build()
        )
    }

    /**
     * Clears the current vote state so the UI can hide it.
     *
     * @param inAppVote The vote to dismiss
     */
    fun dismissVote(inAppVote: InAppMessage.InAppVote) {
        this@InAppViewModel._voteEventStateFlow.value = null
    }

    /**
     * Called when an in-app vote is displayed in the UI:
     * - Sends a close action for the vote.
     * - Tracks a "view" event for analytics.
     *
     * @param inAppVote The vote that is now displayed
     * @param screenName The name of the screen where the vote is shown
     */
    fun trackVoteView(inAppVote: InAppMessage.InAppVote, screenName: String) {
        // The repository receives a CloseAction as soon as the vote is viewed, before any user
        // answer.
        viewModelScope.launch {
            repository.onMessageAction(RemoteStatusData.IN_APP_VOTE, inAppVote.id, ButtonAction.CloseAction)
        }
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder().type("sun_iam_view").key(inAppVote.keyEvent)
                .value("screen=$screenName").build()
        )
    }

    /**
     * Returns button 1's action, or CloseAction when no popup or no action is set; in both cases
     * trackPopupAction reports it and clears the popup, whatever the action kind.
     */
    fun consumePopupAction(): ButtonAction {
        val event = this@InAppViewModel._popupEventStateFlow.value
        return event?.button1Action?.also {
            trackPopupAction(it)
        } ?: ButtonAction.CloseAction.also {
            trackPopupAction(it)
        }
    }

    /**
     * Same as consumePopupAction with button 2's action.
     */
    fun consumePopupSecondaryAction(): ButtonAction {
        val event = this@InAppViewModel._popupEventStateFlow.value
        return event?.button2Action?.also {
            trackPopupAction(it)
        } ?: ButtonAction.CloseAction.also {
            trackPopupAction(it)
        }
    }

    /**
     * Same pattern with the popup's close-button action; setCurrentScreenName also calls it to
     * close a popup left from the previous screen.
     */
    fun dismissPopup(): ButtonAction {
        val event = this@InAppViewModel._popupEventStateFlow.value
        return event?.buttonCloseAction?.also {
            trackPopupAction(it)
        } ?: ButtonAction.CloseAction.also {
            trackPopupAction(it)
        }
    }

    /**
     * Same pattern, returning the popup's link action.
     */
    fun consumePopupDismiss(): ButtonAction {
        val event = this@InAppViewModel._popupEventStateFlow.value
        return event?.linkAction?.also {
            trackPopupAction(it)
        } ?: ButtonAction.CloseAction.also {
            trackPopupAction(it)
        }
    }

    /**
     * Does nothing when no banner is shown; otherwise sends a sun_iam_action event whose value is
     * the action's label.
     */
    private fun trackBannerAction(action: ButtonAction) {
        this@InAppViewModel._bannerEventStateFlow.value?.let { currentEvent ->
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder()
                    .type("sun_iam_action")
                    .key(currentEvent.keyEvent)
                    .value(action.action)
                    .build()
            )
            // Only the two close kinds reach the repository and hide the banner; for example, a
            // link action is tracked but the banner remains.
            when (action) {
                is ButtonAction.CloseAction, is ButtonAction.CloseForeverAction -> {
                    viewModelScope.launch {
                        repository.onMessageAction(RemoteStatusData.BANNER, currentEvent.id, action)
                    }
                    this@InAppViewModel._bannerEventStateFlow.value = null
                }
                else -> { /* other actions do not affect the banner lifecycle */
                }
            }
        }
    }

    /**
     * Analytics and the repository are told only when a popup is present.
     */
    private fun trackPopupAction(action: ButtonAction) {
        this@InAppViewModel._popupEventStateFlow.value?.let { currentEvent ->
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder()
                    .type("sun_iam_action")
                    .key(currentEvent.keyEvent)
                    .value(action.action)
                    .build()
            )
            viewModelScope.launch {
                repository.onMessageAction(RemoteStatusData.POPUP, currentEvent.id, action)
            }
        }
        // Sits outside the let, so the popup flow is cleared on every call, even when it was
        // already null.
        this@InAppViewModel._popupEventStateFlow.value = null
    }

    /**
     * Key gets the "ignored_" prefix and the reason is lowercased, e.g. key "promo" with reason
     * "Timeout" gives key "ignored_promo" and value "timeout".
     */
    private fun trackCanceledEvent(key: String, reason: String) {
        CoreSettingsProvider.getSettings().onEvent(
            Event.newBuilder()
                .type(TYPE_IN_APP_MSG)
                .key("ignored_$key")
                .value(reason.lowercase())
                .build()
        )
    }

    private fun setCurrentScreenName(
        screenName: String,
        errorMessage: ErrorMessage?,
        isNavigation: Boolean = false
    ) {
        // The name is stored before anything else, so events reported from here on carry the new
        // screen.
        currentScreenName = screenName

        // Dismiss any currently displayed popup before resetting state
        if (popupEventStateFlow.value != null) {
            // Reports the old popup's close action before the flows are reset, so a popup replaced
            // by navigation is still recorded as closed.
            dismissPopup()
        }
        _popupEventStateFlow.value = null
        _bannerEventStateFlow.value = null
        _customEventStateFlow.value = null
        _voteEventStateFlow.value = null

        // Blank names are handled like the sentinel: the screen is left empty.
        if (screenName == UNSET_SCREEN_NAME_SENTINEL || screenName.isBlank()) {
            return
        }

        // Loading runs on IO; the job is recorded so a later screen change cancels it.
        jobs.add(viewModelScope.launch(Dispatchers.IO) {
            val events = loadDisplayableEvents(screenName, isNavigation)

            // At most one message of each kind is kept, the first in repository order; display
            // jobs start in the order vote, popup, banner, custom.
            val voteEvent = events.filterIsInstance<InAppMessage.InAppVote>().firstOrNull()
            val popupEvent = events.filterIsInstance<InAppMessage.Popup>().firstOrNull()
            val bannerEvent = events.filterIsInstance<InAppMessage.Banner>().firstOrNull()
            val customEvent = events.filterIsInstance<InAppMessage.Custom>().firstOrNull()

            // Switching to Main keeps additions to the unsynchronized jobs list on the main
            // thread.
            withContext(Dispatchers.Main) {
                voteEvent?.let { launchEventFlow(RemoteStatusData.IN_APP_VOTE, it, null) }
                popupEvent?.let { launchEventFlow(RemoteStatusData.POPUP, it, null) }
                bannerEvent?.let { launchEventFlow(RemoteStatusData.BANNER, it, null) }
                customEvent?.let { launchEventFlow(RemoteStatusData.CUSTOM, it, null) }
            }
        })
    }

    /**
     * Each message gets its own recorded IO job, so one message waiting on its delay or lock does
     * not hold back the others.
     */
    private fun launchEventFlow(
        type: RemoteStatusData,
        event: InAppMessage,
        errorMessage: ErrorMessage?
    ) {
        jobs.add(
            viewModelScope.launch(Dispatchers.IO) {
                // For banners this first tells the repository the message will display, before any
                // delay.
                if (checkDisabledByConf(type, event, null)) return@launch
                awaitDisplayDelay(type, event)
                // Cancellation that did not surface as an exception from the delay, for example
                // when there was no delay, is still tracked before giving up.
                if (!isActive) {
                    trackCanceledEvent(event.keyEvent, "canceled_job")
                    return@launch
                }
                // True only for popups and votes whose lock could not be taken; the reason has
                // already been tracked.
                if (checkLockStatusAsync(type, event)) {
                    return@launch
                }
                // Banners and custom messages are published before the repository is told, popups
                // after; votes are wrapped in a VoteState with the current screen name.
                when (event) {
                    is InAppMessage.Banner -> {
                        this@InAppViewModel._bannerEventStateFlow.value = event
                        repository.onMessageDisplayed(type, event)
                        CoreSettingsProvider.getSettings().onEvent(
                            Event.newBuilder().type("sun_iam_view").key(event.keyEvent)
                                .value("screen=$currentScreenName").build()
                        )
                    }

                    is InAppMessage.Popup -> {
                        repository.onMessageDisplayed(type, event)
                        this@InAppViewModel._popupEventStateFlow.value = event
                        CoreSettingsProvider.getSettings().onEvent(
                            Event.newBuilder().type("sun_iam_view").key(event.keyEvent)
                                .value("screen=$currentScreenName").build()
                        )
                    }

                    is InAppMessage.Custom -> {
                        _customEventStateFlow.value = event
                        repository.onMessageDisplayed(type, event)
                        CoreSettingsProvider.getSettings().onEvent(
                            Event.newBuilder()
                                .type(TYPE_IN_APP_MSG)
                                .key("send_by_flow")
                                .value(event.keyEvent)
                                .build()
                        )
                    }

                    is InAppMessage.InAppVote -> {
                        _voteEventStateFlow.value = VoteState(event, currentScreenName)
                        repository.onMessageDisplayed(type, event)
                        CoreSettingsProvider.getSettings().onEvent(
                            Event.newBuilder()
                                .type(TYPE_IN_APP_MSG)
                                .key("send_by_flow")
                                .value(event.keyEvent)
                                .build()
                        )
                    }
                }
            }
        )
    }

    /**
     * After this, none of the recorded jobs can publish a message; the list starts empty for the
     * next screen.
     */
    private fun cancelJobs() {
        currentJob?.cancel()
        currentJob = null
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    private fun createRepository(): InAppMsgContract {
        return InAppMessagingManager.instance.getManager()
    }

    private fun createSettings(): LockManager {
        return ServicesRepositoryInjector.getInstance().eventSource
    }

    /**
     * Open so a subclass can supply messages; isNavigation is true from
     * screenUpdatedInMainContainer and false from init.
     */
    protected open suspend fun loadDisplayableEvents(screenName: String, isNavigation: Boolean): List<InAppMessage> {
        return repository.getMessagesForScreen(screenName, isNavigation)
    }

    /**
     * Returns false in every branch; its only effect is the banner notification.
     */
    private suspend fun checkDisabledByConf(
        type: RemoteStatusData,
        event: InAppMessage,
        errorMessage: ErrorMessage?
    ): Boolean = when (event) {
        is InAppMessage.Banner -> {
            // Banners are marked as displayed right away
            repository.onMessageWillDisplay(type, event)
            false
        }
        else -> false
    }

    /**
     * Requests the display lock for popups and votes.
     *
     * @return true when the lock could not be obtained and the event must not be shown
     */
    private suspend fun checkLockStatusAsync(
        type: RemoteStatusData,
        event: InAppMessage
    ): Boolean {
        // Banners and custom messages are shown without a lock.
        if (event !is InAppMessage.Popup && event !is InAppMessage.InAppVote) {
            return false
        }
        // Retries up to 3 times, 300 ms apart, only while the error is one of the two "held
        // elsewhere" codes: at most 4 attempts and about 900 ms of waiting.
        var iteration = 3
        var lockStatus = settings.lock2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)

        // Retry a few times while the lock is held by another user id or group
        while (iteration > 0 && (lockStatus.errorCode == LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID
                    || lockStatus.errorCode == LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
        ) {
            iteration--
            delay(300)
            lockStatus = settings.lock2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)
        }

        if (lockStatus.success) {
            return false
        }

        // On failure the repository's locks are released; NOT_ALLOWED_FOR_THIS_USER_ID becomes
        // "lock_reserved_by_other", and any other code becomes "lock_" plus its string in lower
        // case.
        repository.releaseLocks()
        val reason = "lock_${if (lockStatus.errorCode == LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID) "reserved_by_other" else lockStatus.errorCode.toString().lowercase()}"
        trackCanceledEvent(event.keyEvent, reason)
        return true
    }

    /**
     * Delay is looked up per message kind; zero or negative means publish at once.
     */
    private suspend fun awaitDisplayDelay(type: RemoteStatusData, event: InAppMessage) {
        val displayDelay = repository.getDisplayDelay(type)
        if (displayDelay > 0) {
            try {
                delay(displayDelay)
            } catch (e: CancellationException) {
                trackCanceledEvent(event.keyEvent, "canceled_during_delay")
                throw e
            }
        }
    }

    /**
     * A different name cancels all jobs and reloads as navigation; the same name keeps the shown
     * messages and pending jobs.
     */
    open fun screenUpdatedInMainContainer(screenName: String, errorMessage: ErrorMessage? = null) {
        if (!currentScreenName.equals(screenName, ignoreCase = false)) {
            cancelJobs()
            setCurrentScreenName(screenName, errorMessage, true)
        } else {
            currentJob?.cancel()
            currentJob = null
        }
    }

    /**
     * Placed after every property so all flows and lists are initialized before
     * setCurrentScreenName runs; moving it above them would touch uninitialized fields.
     */
    init {
        if (initialScreenName != UNSET_SCREEN_NAME_SENTINEL) {
            setCurrentScreenName(initialScreenName, errorMessage, false)
        }
    }
}
