/*
 * Keeps track of the account line the user has selected and the pending decision about it. Both
 * are stored as JSON in the "gen8_authent" group of the ServiceLocator store and published through
 * two StateFlows. New profiles come in through onProfilesReceived, which filters lines by
 * availability and compares them with the cached validated line. It then either selects a line
 * directly or saves a review result, and syncSelectedLine applies that review result later.
 * selectedLine and profileId are in-memory caches filled lazily from the store. The class also
 * builds privacy sessions from lines and forwards account calls to the authentication data
 * service, recording their failures as LoginException errors.
 */
package app.quavatix

import android.content.Context
import auth.result.AccountFailure
import authent.VinciAuthenticationDataService
import app.base.ResourceIds
import app.client.ServiceLocator
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.privacy.model.PrivacySession
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import com.welvelia.android.exoplayer.v2.vast.MsisdnHasher
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import com.welvelia.android.gen8.core.model.SelectedLineValidatedResult
import app.core.PhoneNumberFormatter
import app.diagnostics.ErrorManager
import app.error2.LoginException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import lines.LineSelector
import app.core.text.Resolver
import org.slf4j.LoggerFactory
import app.repository.ProfileApi
import app.status.Operator
import app.status.ProviderParser
import app.config4.ConfigHolder

/**
 * externalScope is not kept as a field; it only runs the startup restore in init.
 */
class LineSelectionManager(
    private val context: Context,
    private val vinciAuthenticationDataService: VinciAuthenticationDataService,
    private val accountTypeResolverHelper: LineSelector,
    private val getProfileDataService: ProfileApi,
    private val errorProvider: ErrorManager,
    private val selectLineListener: Resolver,
    externalScope: CoroutineScope
) {
    @Suppress("PrivatePropertyName")
    companion object {
        private val LOG = LoggerFactory.getLogger(LineSelectionManager::class.java)
    }

    /**
     * Null until selectLine sets it or resolveSelectedLine loads it from the cached validated
     * result; clearSelection sets it back to null.
     */
    var selectedLine: VinciLine? = null
        private set

    /**
     * Holds the stored review result, published by saveReviewResult and set back to null whenever
     * a line is selected, resetReviewResult runs or the selection is cleared.
     */
    private val _reviewResultFlow = MutableStateFlow<SelectedLineReviewResult?>(null)
    val reviewResultFlow: StateFlow<SelectedLineReviewResult?> = _reviewResultFlow.asStateFlow()
    /**
     * Emits the line once init restores it or selectLine chooses one; clearSelection sets it back
     * to null.
     */
    private val _validatedLineFlow = MutableStateFlow<VinciLine?>(null)
    val validatedLineFlow: StateFlow<VinciLine?> = _validatedLineFlow.asStateFlow()

    private var profileId: String? = null
    /**
     * A value of 0 means no fetch has happened, so the next resolveProfileId call skips the
     * one-minute throttle.
     */
    private var lastFetchTime: Long = 0L

    init {
        // The restore runs asynchronously, so both flows stay null until it finishes. The stored
        // review result is published first. The line is published only when an ascId exists and a
        // cached line is found.
        externalScope.launch {
            val reviewResult = loadCachedReviewResult()
            _reviewResultFlow.update { reviewResult }
            val ascId = fetchAscId() ?: return@launch
            val line = resolveSelectedLine() ?: return@launch
            if (ensureProfileId() == null) {
                resolveProfileId(line)
            }
            _validatedLineFlow.update { line }
        }
    }

    // The profile id is fetched at most once per minute
    private suspend fun resolveProfileId(line: VinciLine): String? {
        // Worked example: with lastFetchTime at 1_000_000 and the clock at 1_060_000, the gap is
        // 60_000, so the cached profileId is returned even if it is null. At 1_060_001 the profile
        // is fetched again.
        if (lastFetchTime > 0L && System.currentTimeMillis() - lastFetchTime <= 60_000L) {
            return profileId
        }
        // The timestamp is set before the call, so a failed fetch also counts and blocks retries
        // for the next minute.
        lastFetchTime = System.currentTimeMillis()
        profileId = when (val result = getProfileDataService.getProfile(line.gaiaCustomerId)) {
            is DataResult.Success -> {
                // Only a success is persisted; on failure profileId becomes null in memory while
                // any stored value is left as it was.
                ServiceLocator.getService(context)
                    .put("gen8_authent", "selected_line_profile_id", result.result)
                result.result
            }

            is DataResult.Failure -> null
        }
        return profileId
    }

    /**
     * Maps each AccountFailure subtype to the matching LoginException.LoginError and records it
     * with the caller name; NoActiveAccountError is not recorded.
     */
    private fun reportError(caller: String, failure: AccountFailure) {
        when (failure) {
            is AccountFailure.AccountBadCountryError -> errorProvider.addError(
                LoginException(LoginException.LoginError.BadCountry, failure.exception, caller)
            )

            is AccountFailure.AccountBadLoginError -> errorProvider.addError(
                LoginException(LoginException.LoginError.BadLogin, failure.exception, caller)
            )

            is AccountFailure.AccountBadPasswordError -> errorProvider.addError(
                LoginException(LoginException.LoginError.BadPassword, failure.exception, caller)
            )

            is AccountFailure.AccountBadCredentialsError -> errorProvider.addError(
                LoginException(LoginException.LoginError.BadCredential, failure.exception, caller)
            )

            is AccountFailure.AccountError -> errorProvider.addError(
                LoginException(LoginException.LoginError.GetTokenError, failure.exception, caller)
            )

            is AccountFailure.AccountF5Error -> errorProvider.addError(
                LoginException(LoginException.LoginError.GetTokenF5Error, failure.exception, caller)
            )

            is AccountFailure.AccountLockedError -> errorProvider.addError(
                LoginException(LoginException.LoginError.AccountLocked, failure.exception, caller)
            )

            is AccountFailure.AccountNotAvailableError -> errorProvider.addError(
                LoginException(LoginException.LoginError.AccountNotAvailable, failure.exception, caller)
            )

            is AccountFailure.PasswordResetError -> errorProvider.addError(
                LoginException(LoginException.LoginError.PasswordReset, failure.exception, caller)
            )

            is AccountFailure.NoActiveAccountError -> Unit
        }
    }

    /**
     * Clears the "gen8_authent" group in the store, then resets the in-memory line, the profile id
     * and both flows. profileId stays null until the next fetch or store read.
     */
    private fun clearSelection() {
        ServiceLocator.getService(context)
            .clear("gen8_authent", true)
        selectedLine = null
        profileId = null
        _validatedLineFlow.update { null }
        _reviewResultFlow.update { null }
    }

    /**
     * Reads the JSON written by saveProfiles; a missing key gives null, and malformed JSON makes
     * decodeFromString throw.
     */
    private suspend fun loadCachedProfiles(): VinciUserProfiles? {
        return withContext(Dispatchers.IO) {
            ServiceLocator.getService(context)
                .get("gen8_authent", "last_received_user_profiles", null)
                ?.let { Json.decodeFromString(VinciUserProfiles.serializer(), it) }
        }
    }

    /**
     * Reads the record written by saveValidatedLine or updateValidatedLine; a missing key gives
     * null.
     */
    private suspend fun loadCachedValidatedResult(): SelectedLineValidatedResult? {
        return withContext(Dispatchers.IO) {
            ServiceLocator.getService(context)
                .get("gen8_authent", "selected_line_validated_result", null)
                ?.let { Json.decodeFromString(SelectedLineValidatedResult.serializer(), it) }
        }
    }

    private suspend fun saveProfiles(profiles: VinciUserProfiles) {
        withContext(Dispatchers.IO) {
            ServiceLocator.getService(context)
                .put(
                    "gen8_authent",
                    "last_received_user_profiles",
                    Json.encodeToString(VinciUserProfiles.serializer(), profiles)
                )
        }
    }

    private suspend fun saveReviewResult(result: SelectedLineReviewResult) {
        withContext(Dispatchers.IO) {
            ServiceLocator.getService(context)
                .put(
                    "gen8_authent",
                    "selected_line_review_result",
                    Json.encodeToString(SelectedLineReviewResult.serializer(), result)
                )
            // Publishing right after persisting keeps reviewResultFlow equal to what
            // loadCachedReviewResult and syncSelectedLine will read.
            _reviewResultFlow.update { result }
        }
    }

    /**
     * The validated result pairs the line with the last saved profiles, so it is stored only if
     * saveProfiles ran earlier. Otherwise only the in-memory selectedLine holds the line. The
     * stored review result is removed either way.
     */
    private suspend fun saveValidatedLine(line: VinciLine) {
        withContext(Dispatchers.IO) {
            val profiles = loadCachedProfiles()
            profiles?.let {
                ServiceLocator.getService(context)
                    .put(
                        "gen8_authent",
                        "selected_line_validated_result",
                        Json.encodeToString(
                            SelectedLineValidatedResult.serializer(),
                            SelectedLineValidatedResult(it, line)
                        )
                    )
            }
            ServiceLocator.getService(context)
                .remove("gen8_authent", "selected_line_review_result")
        }
    }

    /**
     * Worked example: no lines gives NoAuthorizedLine. One line is selected directly, but if the
     * old line vanished it is offered as SelectBestLine(true, line) instead. With three lines the
     * first entry of keepBestLines is offered as SelectBestLine, and if keepBestLines returns
     * nothing the user is prompted with PromptSelectLine.
     */
    private suspend fun selectLines(lines: List<VinciLine>, lineNoLongerExists: Boolean) {
        when {
            lines.isEmpty() -> saveReviewResult(
                SelectedLineReviewResult.NoAuthorizedLine(lineNoLongerExists)
            )

            lines.size == 1 -> {
                val line = lines[0]
                if (lineNoLongerExists) {
                    saveReviewResult(
                        SelectedLineReviewResult.SelectBestLine(true, line)
                    )
                } else {
                    selectLine(line)
                }
            }

            else -> {
                val sortedLines = accountTypeResolverHelper.keepBestLines(lines)
                sortedLines.firstOrNull()?.let {
                    saveReviewResult(
                        SelectedLineReviewResult.SelectBestLine(lineNoLongerExists, it)
                    )
                } ?: saveReviewResult(
                    SelectedLineReviewResult.PromptSelectLine(lineNoLongerExists)
                )
            }
        }
    }

    /**
     * Replaces only the line inside an existing validated result and keeps its profiles. With
     * nothing cached it writes nothing and returns null. Otherwise it returns the record as it was
     * before the change.
     */
    private suspend fun updateValidatedLine(line: VinciLine): SelectedLineValidatedResult? {
        return withContext(Dispatchers.IO) {
            val current = loadCachedValidatedResult()
            current?.let {
                ServiceLocator.getService(context)
                    .put(
                        "gen8_authent",
                        "selected_line_validated_result",
                        Json.encodeToString(
                            SelectedLineValidatedResult.serializer(),
                            it.copy(selectedLine = line)
                        )
                    )
            }
            current
        }
    }

    // ======== Public API ========

    suspend fun updatePrivacySessions() {
        // createPrivacySession keeps only the sessions whose user may give consents, for the
        // selected line as well as for every supported line.
        val lines = getSupportedLines()
        val config = ConfigHolder.INSTANCE.config
        val selectedSession = createSessionForSelected()
        // mapNotNull drops every line for which createPrivacySession returns null, while the
        // selected line's session is passed on even when it is null.
        val sessions = lines.mapNotNull { createPrivacySession(it) }
        config.syncSessions(selectedSession, sessions)
    }

    suspend fun onProfilesReceived(profiles: VinciUserProfiles) {
        // Saving first lets a later saveValidatedLine find these profiles to pair with the chosen
        // line.
        saveProfiles(profiles)
        val allowed = profiles.lines.filter {
            accountTypeResolverHelper.checkAvailability(it) is DataResult.Success
        }
        val cached = loadCachedValidatedResult()
        if (cached != null) {
            // Lines are matched by gaiaCustomerId rather than equality, so a cached line whose
            // status or other data changed is still found.
            val available = allowed.firstOrNull { it.gaiaCustomerId == cached.selectedLine.gaiaCustomerId }
            if (available != null) {
                when {
                    // A move to suspended or terminated comes before any ranking. The second
                    // argument is true only if another allowed line exists; for example, three
                    // allowed lines give true and one gives false.
                    LineStatusChecks.becomesSuspended(cached.selectedLine, available.status) ||
                            LineStatusChecks.becomesTerminated(cached.selectedLine, available.status) -> {
                        saveReviewResult(
                            SelectedLineReviewResult.BecomeSuspended(available, allowed.size > 1)
                        )
                    }

                    // If the cached line still ranks among the best and its data changed, the
                    // refreshed copy replaces it quietly with resolveListeners false. If it no
                    // longer ranks among the best, FoundAtLeastOneBetterLine is saved.
                    accountTypeResolverHelper.keepBestLines(allowed)
                        .any { it.gaiaCustomerId == cached.selectedLine.gaiaCustomerId } -> {
                        val current = cached.selectedLine
                        if (current != available) {
                            selectLine(available, false)
                        }
                    }

                    else -> saveReviewResult(SelectedLineReviewResult.FoundAtLeastOneBetterLine)
                }
            } else {
                // The cached line is no longer allowed, so selection starts again with the
                // disappearance flagged.
                selectLines(allowed, true)
            }
        } else {
            // No line has been validated yet, so this is a first-time selection.
            selectLines(allowed, false)
        }
    }

    suspend fun getSupportedLines(sort: Boolean = false): List<VinciLine> {
        // Reads profiles from the authentication data service, not from the saved JSON; null
        // profiles or a null line list give an empty list.
        val profiles = vinciAuthenticationDataService.fetchUserProfiles()
        val allowed = profiles?.lines?.filter {
            accountTypeResolverHelper.checkAvailability(it) is DataResult.Success
        } ?: emptyList()
        return if (sort) accountTypeResolverHelper.sortLines(allowed) else allowed
    }

    /**
     * With resolveListeners false, only an already cached validated result is rewritten, with no
     * profile fetch and no listener. With true, the full result is saved. Either way the stored
     * review result is removed.
     */
    suspend fun selectLine(line: VinciLine, resolveListeners: Boolean = true) {
        // Set before persisting, so resolveSelectedLine returns the new line while the writes
        // below are still running.
        this.selectedLine = line
        if (!resolveListeners) {
            updateValidatedLine(line)
            resetReviewResult()
        } else {
            saveValidatedLine(line)
            // Resetting the timestamp bypasses the one-minute throttle, so a newly chosen line
            // gets its own profile id fetched.
            lastFetchTime = 0L
            resolveProfileId(line)
        }
        _validatedLineFlow.update { line }
        if (resolveListeners) {
            // The listener runs only after validatedLineFlow already holds the new line.
            selectLineListener.resolve()
        }
        // On the resolveListeners true path, saveValidatedLine only removes the stored review
        // result, so this update is what clears the flow.
        _reviewResultFlow.update { null }
    }

    suspend fun resolveLineStatus() =
        accountTypeResolverHelper.normalizeOperator(resolveSelectedLine())

    suspend fun createPrivacySession(line: VinciLine?): PrivacySession? {
        // A null line passes this check and reaches the else branch below, giving
        // PrivacySession("", null) if the config accepts it.
        return if (line is VinciLine.VinciNcLandLine || line?.operator == Operator.ENT.code) {
            null
        } else {
            val id: String?
            val ndi: String?
            when (line) {
                is VinciLine.VinciLandLine -> {
                    id = line.siebelId
                    // Without an ndi, the land-line label resource is formatted with the siebelId
                    // instead.
                    ndi = line.ndi?.let { PhoneNumberFormatter.formatPhoneNumber(it) }
                        ?: context.getString(ResourceIds.landLineLabel, line.siebelId)
                }

                is VinciLine.VinciMobileLine -> {
                    id = line.msisdn
                    ndi = PhoneNumberFormatter.formatPhoneNumber(line.msisdn)
                }

                is VinciLine.VinciOttLine -> {
                    id = line.ottId
                    // OTT lines have no phone number, so their display value is empty rather than
                    // null.
                    ndi = ""
                }

                else -> {
                    id = null
                    ndi = null
                }
            }
            // An unknown line type yields an empty id and a null ndi. The session is returned only
            // while its user may still give consents.
            PrivacySession(id ?: "", ndi).takeIf {
                ConfigHolder.INSTANCE.config.hasUserEnabled(it)
            }
        }
    }

    suspend fun resolveSelectedLine(): VinciLine? {
        return withContext(Dispatchers.IO) {
            // The store is read only while the field is null, so after the first hit it is not
            // read again until clearSelection resets the field.
            if (selectedLine == null) {
                selectedLine = loadCachedValidatedResult()?.selectedLine
            }
            selectedLine
        }
    }

    suspend fun syncSelectedLine() {
        // Applies the decision saved by onProfilesReceived. A suspended line is swapped in
        // quietly, a better-line notice is just dismissed, and a best-line suggestion is selected
        // with the listener run. Any other result, such as NoAuthorizedLine or PromptSelectLine,
        // stays stored.
        val result = loadCachedReviewResult()
        if (result != null) {
            when (result) {
                is SelectedLineReviewResult.BecomeSuspended -> {
                    selectLine(result.updatedLine, false)
                }

                is SelectedLineReviewResult.FoundAtLeastOneBetterLine -> {
                    resetReviewResult()
                }

                is SelectedLineReviewResult.SelectBestLine -> {
                    selectLine(result.bestLine, true)
                }

                else -> Unit
            }
        }
    }

    suspend fun createSessionForSelected(): PrivacySession? {
        val line = resolveSelectedLine()
        return createPrivacySession(line)
    }

    suspend fun ensureProfileId(): String? {
        // Tries memory first, then the value persisted by resolveProfileId, and then a fetch for
        // the resolved line, which is still subject to the one-minute throttle.
        return withContext(Dispatchers.IO) {
            if (profileId == null) {
                profileId = ServiceLocator.getService(context)
                    .get("gen8_authent", "selected_line_profile_id", null)
            }
            if (profileId == null) {
                resolveSelectedLine()?.let { resolveProfileId(it) }
            }
            profileId
        }
    }

    /**
     * Reads the ascId from the profiles returned by fetchUserProfiles; null profiles give null.
     */
    suspend fun getCachedAscId(): String? = vinciAuthenticationDataService.fetchUserProfiles()?.ascId

    suspend fun getLineDisplayName(): String {
        val line = resolveSelectedLine()
        val op = line?.operator?.let { ProviderParser.parseProvider(it) }
        // Only Operator.SFR and Operator.RED lines get a name: land lines use their siebelId and
        // mobile lines a hashed msisdn. Every other case, including no selected line, ends as
        // "anonymous".
        val name = if (op == Operator.SFR || op == Operator.RED) {
            when (line) {
                is VinciLine.VinciLandLine -> line.siebelId
                is VinciLine.VinciMobileLine -> MsisdnHasher.hashMsisdn(line.msisdn)
                else -> null
            }
        } else null
        return name ?: "anonymous"
    }

    suspend fun resetAll() {
        // Local state and store entries are cleared before the data service is cleared.
        clearSelection()
        vinciAuthenticationDataService.clear()
    }

    suspend fun getActiveAccountToken(): String? {
        return when (val result = vinciAuthenticationDataService.getActiveAccountToken()) {
            is DataResult.Success -> result.result
            is DataResult.Failure -> {
                // A failure is recorded under this method's name and the caller receives null.
                reportError("getActiveAccountToken", result.error as AccountFailure)
                null
            }
        }
    }

    suspend fun resetReviewResult() {
        withContext(Dispatchers.IO) {
            // Removes the stored review result and publishes null, so the flow matches the store.
            ServiceLocator.getService(context)
                .remove("gen8_authent", "selected_line_review_result")
            _reviewResultFlow.update { null }
        }
    }

    suspend fun loadCachedReviewResult(): SelectedLineReviewResult? {
        return withContext(Dispatchers.IO) {
            // Read at startup and by syncSelectedLine; a missing key gives null.
            ServiceLocator.getService(context)
                .get("gen8_authent", "selected_line_review_result", null)
                ?.let { Json.decodeFromString(SelectedLineReviewResult.serializer(), it) }
        }
    }

    /**
     * This and the fetch methods below pass their arguments to the authentication data service and
     * return its result unchanged.
     */
    suspend fun fetchAscId() = vinciAuthenticationDataService.fetchAscId()

    suspend fun fetchProfileData(login: String, password: String) =
        vinciAuthenticationDataService.fetchProfileData(login, password)

    suspend fun fetchLineData(login: String, accountType: String) =
        vinciAuthenticationDataService.fetchLineData(login, accountType)

    suspend fun fetchAllLines() = vinciAuthenticationDataService.fetchAllLines()

    suspend fun fetchProfiles() = vinciAuthenticationDataService.fetchProfiles()

    suspend fun refreshActiveAccountData(forceRefresh: Boolean = false) {
        val result = vinciAuthenticationDataService.refreshActiveAccountData(forceRefresh)
        // Only a failure is acted on: it is recorded under this method's name, and a success is
        // ignored.
        if (result is DataResult.Failure) {
            reportError("refreshActiveAccountData", result.error as AccountFailure)
        }
    }

    suspend fun refreshLines(forceRefresh: Boolean, linesRefreshEnabled: Boolean) {
        // A non-forced refresh wipes the local selection first, so the next onProfilesReceived
        // finds no cached validated result and treats it as a first selection; a forced refresh
        // keeps it.
        if (!forceRefresh) {
            clearSelection()
        }
        vinciAuthenticationDataService.refreshLines(forceRefresh, linesRefreshEnabled)
    }

    suspend fun refreshAccounts() {
        vinciAuthenticationDataService.refreshAccounts()
    }
}
