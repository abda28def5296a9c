/*
 * Decides, each time device settings publish a Poll, whether to show an NPS vote prompt, a
 * store-rating prompt or nothing, and drives those dialogs through state flows that the UI
 * observes. observePolls stores the extra check lambdas and collects pollLiveData. processPoll
 * runs decideProposal on the IO dispatcher and then, on Main, calls showNpsDialog or
 * showNpsPromoteDialogFragment. Those request the poll group lock with lock2; on success they set
 * a flag, and on certain refusals they collect the lock status flow and retry once it reports
 * FREE. Listener objects handle the user's answers by reporting a PollCallback, calling done2 and
 * clearing flags; one-shot events go out through a buffered channel.
 */
package app.nps

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.abort.AbortReason
import app.abort.ProposalOutcome
import app.abort.ReasonCode
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.GroupLockStatus
import com.dalrera.android.services.common.api.data.LockResponse
import com.dalrera.android.services.common.api.data.LockStatus
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import history.ProposalHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.nps.NpsStrings
import strings.NpsTags
import kotlin.math.abs

/**
 * Holds all prompt state for one screen; showNpsDialog and showNpsPromoteDialogFragment are open
 * so subclasses can replace how a prompt is shown.
 */
open class NpsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One-shot events delivered through actionFlow rather than state, so they are not replayed;
     * ShowToastEvent carries a string resource id and a Toast duration constant.
     */
    interface UiEvent {
        data class ShowToastEvent(@StringRes val message: Int, val duration: Int) : UiEvent
        data object PromoteDialogLaunchPlayStoreEvent : UiEvent
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(NpsViewModel::class.java)

        /**
         * Chooses between the count-based legacy rules and the period and time rules, based only
         * on poll.useLegacyProposal.
         */
        private suspend fun selectProposal(
            poll: Poll,
            resources: Resources?,
            getLastProposalTime: suspend () -> Long?
        ): DataResult<Unit> = if (poll.useLegacyProposal) {
            checkLegacyNps(poll)
        } else {
            checkNpsProposal(poll, resources, getLastProposalTime)
        }

        /**
         * Legacy NPS rule. If the store prompt was already shown at activity count S (S > 0), NPS
         * also needs S plus the gap between the two thresholds, and never less than nps. Example:
         * nps=5, redirectToStore=10, S=12 gives max(5, 12+5) = 17 activities. Checks run in order
         * and the first match wins: too few activities, NPS disabled, then any non-negative
         * activityCountWhenVoteNpsProposed fails with COUNT_PROTECTION, so only a negative value
         * lets it through.
         */
        private fun checkLegacyNps(poll: Poll): DataResult<Unit> {
            val minCount = if (poll.activityCountWhenVoteStoreProposed > 0) {
                maxOf(
                    poll.nps,
                    poll.activityCountWhenVoteStoreProposed + abs(poll.nps - poll.redirectToStore)
                )
            } else {
                poll.nps
            }

            return when {
                poll.activityCount < minCount -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.LOW_COUNT))
                }
                !poll.enableVoteNps -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.DISABLE))
                }
                poll.activityCountWhenVoteNpsProposed >= 0 -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.COUNT_PROTECTION))
                }
                else -> {
                    DataResult.Success(Unit)
                }
            }
        }

        /**
         * Newer NPS rule; the first failing check returns. The period check runs first and also
         * logs an event when resources is non-null. getLastProposalTime is reached only after the
         * period, enable and timestamp checks pass, so it is not called when those fail.
         */
        private suspend fun checkNpsProposal(
            poll: Poll,
            resources: Resources?,
            getLastProposalTime: suspend () -> Long?
        ): DataResult<Unit> {
            if (!isNpsPeriodAllowed(poll, resources)) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.BAD_PERIOD))
            }
            if (!poll.enableVoteNps) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.DISABLE))
            }
            if (!poll.areTimestampCompatibleWithProposal()) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.TIME_PROTECTION))
            }
            if (!checkProposalDelay(poll, getLastProposalTime)) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.TIME_PROTECTION))
            }
            if (poll.activityCount < poll.nps) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.LOW_COUNT))
            }
            return DataResult.Success(Unit)
        }

        private suspend fun selectStoreProposal(
            poll: Poll,
            npsVote: Int,
            getLastProposalTime: suspend () -> Long?
        ): DataResult<Unit> = if (poll.useLegacyProposal) {
            checkLegacyStore(poll, npsVote)
        } else {
            checkStoreProposal(poll, getLastProposalTime)
        }

        /**
         * Legacy store rule, the mirror of checkLegacyNps. Example: redirectToStore=10, nps=5, NPS
         * shown at count 7 gives max(10, 7+5) = 12 activities. The extra NPS_LEVEL case fails when
         * NPS was already shown, the NPS threshold is below the store threshold, and poll.npsVote
         * is below the npsVote argument.
         */
        private fun checkLegacyStore(poll: Poll, npsVote: Int): DataResult<Unit> {
            val minCount = if (poll.activityCountWhenVoteNpsProposed > 0) {
                maxOf(
                    poll.redirectToStore,
                    poll.activityCountWhenVoteNpsProposed + abs(poll.nps - poll.redirectToStore)
                )
            } else {
                poll.redirectToStore
            }

            return when {
                poll.activityCount < minCount -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.LOW_COUNT))
                }
                !poll.enableVoteStore -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.DISABLE))
                }
                poll.activityCountWhenVoteStoreProposed >= 0 -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.COUNT_PROTECTION))
                }
                poll.activityCountWhenVoteNpsProposed >= 0 &&
                        poll.nps < poll.redirectToStore &&
                        poll.npsVote < npsVote -> {
                    DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.NPS_LEVEL))
                }
                else -> {
                    DataResult.Success(Unit)
                }
            }
        }

        /**
         * Newer store rule. Unlike the NPS rule, the count check comes before the delay check, so
         * getLastProposalTime is skipped when activities are too few. NOT_REGISTERED is returned
         * when the store vote date or its period fails.
         */
        private suspend fun checkStoreProposal(
            poll: Poll,
            getLastProposalTime: suspend () -> Long?
        ): DataResult<Unit> {
            if (!isStoreVotePeriodValid(poll)) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.NOT_REGISTERED))
            }
            if (!poll.enableVoteStore) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.DISABLE))
            }
            if (!poll.areTimestampCompatibleWithProposal()) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.TIME_PROTECTION))
            }
            if (poll.activityCount < poll.redirectToStore) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.LOW_COUNT))
            }
            if (!checkProposalDelay(poll, getLastProposalTime)) {
                return DataResult.Failure(AbortReason.ReasonWithCode(ReasonCode.TIME_PROTECTION))
            }
            return DataResult.Success(Unit)
        }

        /**
         * Only a ReasonWithDetail failure yields a key; success and ReasonWithCode give null,
         * which is passed to addAnonymousToKvStore as is.
         */
        private fun getErrorKey(result: DataResult<Unit>): String? =
            (result as? DataResult.Failure)?.error?.let {
                (it as? AbortReason.ReasonWithDetail)?.reason
            }

        /**
         * With resources present, a detail failure maps to a fixed string that leaves out the
         * detail, while a code failure includes the code. Without resources, success gives an
         * empty string and failures fall back to the raw detail or code text.
         */
        private fun getResultMessage(resources: Resources?, result: DataResult<Unit>): String? =
            when (result) {
                is DataResult.Success -> resources?.getString(NpsStrings.proposalAllowed) ?: ""
                is DataResult.Failure -> {
                    val abort = result.error
                    when (abort) {
                        is AbortReason.ReasonWithDetail -> {
                            resources?.getString(NpsStrings.proposalDetailError) ?: abort.Detail
                        }
                        is AbortReason.ReasonWithCode -> {
                            resources?.getString(NpsStrings.proposalCodeError, abort.reasonCode.toString())
                                ?: abort.reasonCode.toString()
                        }
                        else -> abort.toString()
                    }
                }
            }

        /**
         * Same mapping as getResultMessage, but the detail branch uses a format string that embeds
         * abort.Detail.
         */
        private fun getResultDetail(resources: Resources?, result: DataResult<Unit>): String? =
            when (result) {
                is DataResult.Success -> resources?.getString(NpsStrings.proposalAllowed) ?: ""
                is DataResult.Failure -> {
                    val abort = result.error
                    when (abort) {
                        is AbortReason.ReasonWithDetail -> {
                            resources?.getString(NpsStrings.proposalDetailErrorFormat, abort.Detail) ?: abort.Detail
                        }
                        is AbortReason.ReasonWithCode -> {
                            resources?.getString(NpsStrings.proposalCodeErrorFormat, abort.reasonCode.toString())
                                ?: abort.reasonCode.toString()
                        }
                        else -> abort.toString()
                    }
                }
            }

        /**
         * Same as getResultDetail except that NOT_REGISTERED maps to null, which makes
         * decideProposal skip the store result event.
         */
        private fun getAnalyticsMessage(resources: Resources?, result: DataResult<Unit>): String? =
            when (result) {
                is DataResult.Success -> resources?.getString(NpsStrings.proposalAllowed) ?: ""
                is DataResult.Failure -> {
                    val abort = result.error
                    when (abort) {
                        is AbortReason.ReasonWithDetail -> {
                            resources?.getString(NpsStrings.proposalDetailErrorFormat, abort.Detail) ?: abort.Detail
                        }
                        is AbortReason.ReasonWithCode -> {
                            if (abort.reasonCode != ReasonCode.NOT_REGISTERED) {
                                resources?.getString(NpsStrings.proposalCodeErrorFormat, abort.reasonCode.toString())
                                    ?: abort.reasonCode.toString()
                            } else {
                                null
                            }
                        }
                        else -> abort.toString()
                    }
                }
            }

        /**
         * Spreads prompts over days. targetDay = |npsDefaultId| % period, and the check passes
         * when targetDay falls in the window days that start at today's place in the cycle. Days
         * are whole UTC days since the epoch. Example: period=7, window=3, today%7 = 5 gives
         * windowEnd (5+2)%7 = 0; the window wraps, so targets 5, 6 and 0 pass. With today%7 = 1
         * the window is 1..3. A period or window of zero or less returns false before anything is
         * logged.
         */
        private fun isNpsPeriodAllowed(poll: Poll, resources: Resources?): Boolean {
            val period = poll.npsProposalPeriodInDays.takeIf { it > 0 } ?: return false
            val window = poll.npsWindowInDays.takeIf { it > 0 } ?: return false
            val currentDay = System.currentTimeMillis() / 86400000L
            val targetDay = abs(poll.npsDefaultId) % period

            // Logs the target day and the current cycle day before deciding, only when resources
            // is given.
            resources?.let {
                CoreSettingsProvider.getSettings().onEvent(
                    Event.newBuilder()
                        .type(it.getString(NpsStrings.eventType))
                        .key(it.getString(NpsStrings.keyNpsPeriodDay))
                        .value(targetDay.toString())
                        .addToKvStore(
                            it.getString(NpsStrings.kvCurrentPeriodDay),
                            (currentDay % period).toString()
                        )
                        .build()
                )
            }

            // A window as long as the period or longer covers every day, so no day test is needed.
            return if (window >= period) {
                true
            } else {
                val cycleStart = currentDay % period
                val advance = window.toLong()
                val windowEnd = (currentDay + advance - 1) % period

                // The allowed window may wrap past the end of the period
                if (cycleStart + advance - 1 >= period) {
                    targetDay <= windowEnd || targetDay >= cycleStart
                } else {
                    targetDay <= windowEnd && targetDay >= cycleStart
                }
            }
        }

        /**
         * A negative delay turns the check off. A null last time passes. Otherwise it fails while
         * the time since the last proposal is at most delayDays days, inclusive. Example:
         * delayDays=30 gives 2,592,000,000 ms.
         */
        private suspend fun checkProposalDelay(
            poll: Poll,
            getLastProposalTime: suspend () -> Long?
        ): Boolean {
            val delayDays = poll.protectingDelayBeforeNewProposalInDays
            if (delayDays < 0) return true

            val delayMs = delayDays * 86400000L
            val lastTime = getLastProposalTime()

            return !(lastTime != null && System.currentTimeMillis() - lastTime <= delayMs)
        }

        /**
         * A negative voteStoreDate fails. When the period is positive, now must lie between
         * voteStoreDate and voteStoreDate plus the period, so a future date fails too. A period of
         * zero or less sets no upper limit.
         */
        private fun isStoreVotePeriodValid(poll: Poll): Boolean {
            if (poll.voteStoreDate < 0) return false

            if (poll.voteProposalPeriodInDays > 0) {
                val periodMs = poll.voteProposalPeriodInDays * 86400000L
                val elapsed = System.currentTimeMillis() - poll.voteStoreDate
                if (0 > elapsed || elapsed > periodMs) {
                    return false
                }
            }

            return true
        }

        /**
         * Evaluates both prompts every time. Each extra check runs only after its base rule
         * succeeds, and its result replaces the base result. Events are logged, then the outcome
         * is chosen. When both pass, the lower threshold wins and ties go to the store: nps=5,
         * redirectToStore=10 gives SHOW_VOTE_NPS.
         */
        suspend fun decideProposal(
            poll: Poll,
            npsVote: Int,
            resources: Resources?,
            checkNpsExtra: suspend () -> DataResult<Unit>,
            checkStoreExtra: suspend () -> DataResult<Unit>,
            getLastProposalTime: suspend () -> Long?
        ): ProposalOutcome {
            var npsResult = selectProposal(poll, resources, getLastProposalTime)
            if (npsResult is DataResult.Success) {
                npsResult = checkNpsExtra()
            }

            var storeResult = selectStoreProposal(poll, npsVote, getLastProposalTime)
            if (storeResult is DataResult.Success) {
                storeResult = checkStoreExtra()
            }

            // Logging happens only with resources. The decision event combines the NPS detail with
            // the store message, and the error key always comes from the store result.
            resources?.let {
                CoreSettingsProvider.getSettings().onEvent(
                    Event.newBuilder()
                        .type(it.getString(NpsStrings.eventType))
                        .key(it.getString(NpsStrings.keyProposalDecision))
                        .value(
                            it.getString(
                                NpsStrings.proposalDecisionFormat,
                                getResultDetail(it, npsResult),
                                getResultMessage(it, storeResult)
                            )
                        )
                        .addAnonymousToKvStore(
                            it.getString(NpsStrings.kvErrorReason),
                            getErrorKey(storeResult)
                        )
                        .build()
                )

                getAnalyticsMessage(it, storeResult)?.let { msg ->
                    CoreSettingsProvider.getSettings().onEvent(
                        Event.newBuilder()
                            .type(it.getString(NpsStrings.eventType))
                            .key(it.getString(NpsStrings.keyStoreProposalResult))
                            .value(msg)
                            .addAnonymousToKvStore(
                                it.getString(NpsStrings.kvErrorReason),
                                getErrorKey(storeResult)
                            )
                            .build()
                    )
                }
            }

            val npsOk = npsResult is DataResult.Success
            val storeOk = storeResult is DataResult.Success

            return when {
                npsOk && storeOk -> {
                    if (poll.nps < poll.redirectToStore) {
                        ProposalOutcome.SHOW_VOTE_NPS
                    } else {
                        ProposalOutcome.SHOW_VOTE_STORE
                    }
                }
                npsOk -> ProposalOutcome.SHOW_VOTE_NPS
                storeOk -> ProposalOutcome.SHOW_VOTE_STORE
                else -> ProposalOutcome.NO_ACTION
            }
        }
    }

    /**
     * Listener for the NPS vote prompt. onPromote moves on to the full NPS screen without calling
     * done2, so the group stays in use until the screen is answered or cancelled. onDismiss
     * reports the cancel and calls done2.
     */
    val npsCallbacks = object : NpsPromoteListener {
        override fun onPromote() {
            _npsVoteShown.value = false
            _npsScreenShown.value = true
        }

        override fun onDismiss() {
            DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.Companion.newBuilder().npsPopupCancel().build())
            ServicesRepositoryInjector.getInstance().eventSource.done2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
            _npsVoteShown.value = false
        }
    }

    /**
     * Listener for the store prompt. send suspends, so the Play Store event is sent from a
     * coroutine. Both paths call done2 and clear both store flags; only onDismiss reports
     * redirectToStoreCancel.
     */
    val promoteCallbacks = object : NpsPromoteListener {
        override fun onPromote() {
            viewModelScope.launch {
                actionChannel.send(UiEvent.PromoteDialogLaunchPlayStoreEvent)
            }
            ServicesRepositoryInjector.getInstance().eventSource.done2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
            _storeVoteShown.value = false
            _storeVoteDirect.value = false
        }

        override fun onDismiss() {
            DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.Companion.newBuilder().redirectToStoreCancel().build())
            ServicesRepositoryInjector.getInstance().eventSource.done2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
            _storeVoteShown.value = false
            _storeVoteDirect.value = false
        }
    }

    /**
     * Listener for the full NPS screen; answers go to submitNps and dismissal goes to
     * cancelNpsScreen.
     */
    val dismissCallbacks = object : NpsResponseListener {
        override fun onOptionSelected(option: Int, comment: String) {
            submitNps(option, comment)
        }

        override fun onDismiss() {
            cancelNpsScreen()
        }
    }

    /**
     * Both default to success, so decideProposal keeps its base results until observePolls
     * installs the caller's checks.
     */
    private var npsProposalCheck: suspend () -> DataResult<Unit> = { DataResult.Success(Unit) }
    private var votePromptCheck: suspend () -> DataResult<Unit> = { DataResult.Success(Unit) }

    /**
     * Each flag backs one dialog: the store prompt, the NPS vote prompt, the full NPS screen, and
     * the direct store path used for scenario 0. The UI reads only the read-only views below.
     */
    private val _storeVoteShown = MutableStateFlow(false)
    private val _npsVoteShown = MutableStateFlow(false)
    private val _npsScreenShown = MutableStateFlow(false)
    private val _storeVoteDirect = MutableStateFlow(false)

    val storeVoteShown = _storeVoteShown.asStateFlow()
    val npsVoteShown = _npsVoteShown.asStateFlow()
    val npsScreenShown = _npsScreenShown.asStateFlow()
    val storeVoteDirect = _storeVoteDirect.asStateFlow()

    /**
     * Overwritten from every poll, including to null when the poll is null, and read later by
     * showNpsPromoteDialogFragment.
     */
    private var voteStoreScenario: Int? = null

    /**
     * With a BUFFERED channel, send suspends only when the buffer is full. receiveAsFlow hands
     * each event to one collector only.
     */
    private val actionChannel = Channel<UiEvent>(Channel.BUFFERED)
    val actionFlow = actionChannel.receiveAsFlow()

    /**
     * At most one lock-status collector per prompt kind; each is cancelled before a new one is
     * launched and once a non-RESERVED status arrives.
     */
    private var npsJob: Job? = null
    private var voteJob: Job? = null

    private fun getContext(): Context = getApplication<Application>().applicationContext

    /**
     * Reports the NPS screen cancel, calls done2 and hides the screen.
     */
    private fun cancelNpsScreen() {
        DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.Companion.newBuilder().npsScreenCancel().build())
        ServicesRepositoryInjector.getInstance().eventSource.done2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
        _npsScreenShown.value = false
    }

    /**
     * Used when no prompt is chosen; calls free2 instead of done2.
     */
    private fun dismissPromoteDialog() {
        ServicesRepositoryInjector.getInstance().eventSource.free2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
    }

    /**
     * RESERVED keeps waiting. FREE retries with observeLock=false, so a second refusal only logs
     * and does not start another collector. Any other status logs the refusal. In both cases
     * npsJob, the coroutine running this collector, is cancelled, which ends the collection.
     */
    private fun observeLockStatusForNps(status: GroupLockStatus) {
        if (status.status != LockStatus.RESERVED) {
            when (status.status) {
                LockStatus.FREE -> showNpsDialog(false)
                else -> {
                    CoreSettingsProvider.getSettings().onEvent(
                        Event.newBuilder()
                            .type(getContext().getString(NpsStrings.eventType))
                            .key(getContext().getString(NpsStrings.keyNpsLockRefused))
                            .build()
                    )
                }
            }
            npsJob?.cancel()
            npsJob = null
        }
    }

    /**
     * Same flow as observeLockStatusForNps, but for the store prompt, with voteJob and the store
     * refusal key.
     */
    private fun observeLockStatusForVote(status: GroupLockStatus) {
        if (status.status != LockStatus.RESERVED) {
            when (status.status) {
                LockStatus.FREE -> showNpsPromoteDialogFragment(false)
                else -> {
                    CoreSettingsProvider.getSettings().onEvent(
                        Event.newBuilder()
                            .type(getContext().getString(NpsStrings.eventType))
                            .key(getContext().getString(NpsStrings.keyStoreLockRefused))
                            .build()
                    )
                }
            }
            voteJob?.cancel()
            voteJob = null
        }
    }

    /**
     * The screen is hidden at once. The answer is then reported, done2 is called and the toast
     * event is sent inside a coroutine, because send can suspend.
     */
    private fun submitNps(option: Int, comment: String) {
        _npsScreenShown.value = false
        viewModelScope.launch {
            DeviceSettingsProvider.getSettings().onPollCallback(PollCallback.Companion.newBuilder().nps(option, comment).build())
            ServicesRepositoryInjector.getInstance().eventSource.done2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
            actionChannel.send(UiEvent.ShowToastEvent(NpsStrings.npsSubmitted, Toast.LENGTH_LONG))
        }
    }

    /**
     * The scenario is saved before the null check, so a null poll clears it and does nothing else.
     */
    private suspend fun processPoll(poll: Poll?, npsVote: Int) {
        voteStoreScenario = poll?.voteStoreScenario
        poll ?: return

        withContext(Dispatchers.IO) {
            // When the vote store setting is on, the store side is forced to fail with the
            // "use_iam" detail, so SHOW_VOTE_STORE cannot result. That detail also becomes the
            // logged error key.
            val fallbackCheck = if (DeviceSettingsProvider.getSettings().isVoteStoreEnabled()) {
                suspend { DataResult.Failure<Unit>(AbortReason.ReasonWithDetail("use_iam")) }
            } else {
                votePromptCheck
            }

            val outcome = decideProposal(
                poll = poll,
                npsVote = npsVote,
                resources = getContext().resources,
                checkNpsExtra = npsProposalCheck,
                checkStoreExtra = fallbackCheck,
                getLastProposalTime = {
                    ProposalHistory.lastProposalTime(getContext())
                }
            )

            // Lock calls and flow updates happen back on the main dispatcher after the decision is
            // made on IO.
            withContext(Dispatchers.Main) {
                when (outcome) {
                    ProposalOutcome.SHOW_VOTE_NPS -> showNpsDialog()
                    ProposalOutcome.SHOW_VOTE_STORE -> showNpsPromoteDialogFragment()
                    else -> dismissPromoteDialog()
                }
            }
        }
    }

    /**
     * On success, shows the NPS vote prompt. When the lock is refused for one of the two listed
     * reasons and observeLock is true, waits on the lock status flow. Every other failure is only
     * logged. Retries pass false, so waiting never nests.
     */
    open fun showNpsDialog(observeLock: Boolean = true) {
        val lockResp = ServicesRepositoryInjector.getInstance().eventSource.lock2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
        if (lockResp.success) {
            _npsVoteShown.value = true
        } else if (observeLock &&
            (lockResp.errorCode == LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID ||
                    lockResp.errorCode == LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
        ) {
            npsJob?.cancel()
            npsJob = viewModelScope.launch {
                ServicesRepositoryInjector.getInstance().eventSource
                    .lockStatusFlow()
                    .asFlow()
                    .collect { observeLockStatusForNps(it) }
            }
        } else {
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder()
                    .type(getContext().getString(NpsStrings.eventType))
                    .key(getContext().getString(NpsStrings.keyNpsLockRefused))
                    .build()
            )
        }
    }

    /**
     * Same lock handling as showNpsDialog. On success, scenario 0 sets the direct store flag,
     * while null or any other value shows the store prompt.
     */
    open fun showNpsPromoteDialogFragment(observeLock: Boolean = true) {
        val lockResp = ServicesRepositoryInjector.getInstance().eventSource.lock2(NpsTags.POLL_GROUP, NpsTags.POLL_GROUP)
        if (lockResp.success) {
            if (voteStoreScenario == null || voteStoreScenario != 0) {
                _storeVoteShown.value = true
            } else {
                _storeVoteDirect.value = true
            }
        } else if (observeLock &&
            (lockResp.errorCode == LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID ||
                    lockResp.errorCode == LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
        ) {
            voteJob?.cancel()
            voteJob = viewModelScope.launch {
                ServicesRepositoryInjector.getInstance().eventSource
                    .lockStatusFlow()
                    .asFlow()
                    .collect { observeLockStatusForVote(it) }
            }
        } else {
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder()
                    .type(getContext().getString(NpsStrings.eventType))
                    .key(getContext().getString(NpsStrings.keyStoreLockRefused))
                    .build()
            )
        }
    }

    /**
     * Suspends for as long as the caller keeps collecting. Null extras reset the checks to
     * success. Because collect waits for processPoll to finish, polls are handled one at a time,
     * in order.
     */
    suspend fun observePolls(
        npsVote: Int,
        checkNpsExtra: (suspend () -> DataResult<Unit>)?,
        checkStoreExtra: (suspend () -> DataResult<Unit>)?
    ) {
        npsProposalCheck = checkNpsExtra ?: { DataResult.Success(Unit) }
        votePromptCheck = checkStoreExtra ?: { DataResult.Success(Unit) }

        DeviceSettingsProvider.getSettings().pollLiveData.asFlow().collect { poll ->
            processPoll(poll, npsVote)
        }
    }
}
