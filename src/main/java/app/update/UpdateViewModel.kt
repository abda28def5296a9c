/*
 * Decides which update prompt the screen should show by combining the remote device status from
 * DeviceSettingsProvider with Play in-app update info, and reports what it saw as analytics
 * events. At construction it loads two config flags on IO coroutines, registers an install-state
 * listener and starts collecting status. checkForUpdate either fetches AppUpdateInfo
 * asynchronously or evaluates straight away, and both paths end in evaluateUpdateState, which
 * writes uiState. checkPending holds evaluation back until the first checkForUpdate has a result.
 * Finish requests reach the screen through a buffered channel, and download progress goes through
 * downloadState.
 */
package app.update

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.nps.NpsStrings
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.util4.getInstallerPackageNameCompat
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.common.api.data.StatusAction
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class UpdateViewModel(app: Application) :
    AndroidViewModel(app) {

    /**
     * Buffered so that send in sendFinishEvent does not suspend while no collector is active;
     * receiveAsFlow hands each event to only one collector.
     */
    private val installEvents = Channel<UpdateEvent>(Channel.BUFFERED)
    val installFlow: Flow<UpdateEvent> = installEvents.receiveAsFlow()
    /**
     * The action the screen should take, written only by this class; evaluateUpdateState also
     * reads it back to avoid starting a Google update twice in a row.
     */
    private val uiState = MutableStateFlow<UpdateAction>(UpdateAction.NoAction)
    val uiStateFlow: MutableStateFlow<UpdateAction> = uiState
    /**
     * Download progress, written by onInstallState from Play install-state callbacks.
     */
    private val downloadState = MutableStateFlow<InstallStateData>(InstallStateData.Idle)
    val downloadStateFlow: MutableStateFlow<InstallStateData> = downloadState
    /**
     * Set from the enableGoogleUpdateApi config on IO coroutines and read from the main thread,
     * hence atomic; false until the config arrives.
     */
    private val autoUpdateEnabled = AtomicBoolean(false)
    /**
     * Staleness threshold in days for the automatic flexible update; for example 31 stale days
     * against the default 30 qualifies.
     */
    private val daysCount = AtomicInteger(30)
    /**
     * Null until a fetch succeeds; while null, evaluateUpdateState decides from the remote status
     * alone.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Once true, evaluateUpdateState reports but picks no new action until checkForUpdate resets
     * it.
     */
    private var mustUpgradeShown = false
    /**
     * Starts true so status emissions arriving before the first checkForUpdate produce no
     * decision.
     */
    private var checkPending = true
    private var status: Status? = null
    private var installListener: InstallStateUpdatedListener? = null

    /**
     * Created on first access, which happens in init when the listener is registered.
     */
    val appUpdateManager: AppUpdateManager by lazy {
        createUpdateManager()
    }

    /**
     * The config loads run on IO, so autoUpdateEnabled may still be false if checkForUpdate is
     * called right after construction.
     */
    init {
        loadGoogleUpdateConfig()
        loadDaysCountConfig()
        val listener = InstallStateUpdatedListener { state -> onInstallState(state) }
        installListener = listener
        // Paired with the unregister in onCleared.
        appUpdateManager.registerListener(listener)
        viewModelScope.launch {
            DeviceSettingsProvider.getSettings()
                .status
                .asFlow()
                .flowOn(Dispatchers.IO)
                .collect {
                    // Every emission is stored and re-evaluated; evaluation is a no-op while a
                    // check is pending.
                    status = it
                    evaluateUpdateState()
                }
        }
    }

    override fun onCleared() {
        // Detaches the listener so the manager stops calling into this view model after it is
        // cleared.
        installListener?.let { appUpdateManager.unregisterListener(it) }
        super.onCleared()
    }


    /**
     * Resets the screen action and finishes the activity for mandatory and not-compatible
     * statuses; other actions leave the activity open.
     */
    fun handleBlockingStatus(status: Status) {
        clearConfigCache()
        uiState.value = UpdateAction.NoAction
        when (status.action) {
            StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> {
                sendFinishEvent()
            }

            StatusAction.ACTION_NOT_COMPATIBLE -> {
                sendFinishEvent()
            }

            else -> {

            }
        }
    }

    /**
     * Carries out the action behind a shown status dialog, opening the store or a URL and
     * finishing where the action blocks use of the app.
     */
    fun handleDialogStatus(status: Status) {
        clearConfigCache()
        uiState.value = UpdateAction.NoAction
        when (status.action) {

            StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED -> {
                openStore(status.url)
            }

            StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> {
                openStore(status.url)
                sendFinishEvent()
            }

            StatusAction.ACTION_NOT_COMPATIBLE -> {
                // With a null or empty URL nothing is opened, but the activity still finishes.
                if (status.url?.isNotEmpty() == true) {
                    UpdateUtils.openUrl(getAppContext(), status.url)
                }
                sendFinishEvent()
            }

            StatusAction.ACTION_SHOULD_WORK -> {
                if (status.url?.isNotEmpty() == true) {
                    UpdateUtils.openUrl(getAppContext(), status.url)
                }
            }

            else -> {
                // Any action without a branch here fails loudly, so callers may pass only the four
                // listed actions.
                throw IllegalStateException("Dialog should not be displayed for status action value ${status.action}")
            }
        }
    }

    /**
     * Clears the previous result and the shown flag so a fresh decision can be made.
     */
    fun checkForUpdate() {
        appUpdateInfo = null
        mustUpgradeShown = false
        if (autoUpdateEnabled.get()) {
            // Holds evaluations from status emissions back until onUpdateInfoResult runs.
            checkPending = true
            val infoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
            infoTask.addOnCompleteListener { onUpdateInfoResult(it) }
        } else {
            checkPending = false
            // With the Play API disabled, the decision uses the remote status only.
            evaluateUpdateState()
        }
    }

    /**
     * Installs a flexible update that has finished downloading.
     */
    fun completeFlexibleUpdate() {
        appUpdateManager.completeUpdate()
    }

    /**
     * Strict parsing: only the exact text "true" disables updates; "TRUE", other text or a missing
     * value counts as enabled.
     */
    fun isUpdateDisabled(): Boolean =
        DeviceSettingsProvider.getSettings().getConfigValue("update_disabled", null)?.toBooleanStrictOrNull() == true

    private fun openStore(url: String?) {
        if (url.isNullOrEmpty()) {
            UpdateUtils.openStorePage(getAppContext())
        } else {
            UpdateUtils.openUrl(getAppContext(), url)
        }
    }

    private fun setGoogleUpdateEnabled(value: String?) {
        try {
            // toBoolean is true only for "true" ignoring case, and a null value gives false.
            autoUpdateEnabled.set(value?.toBoolean() ?: false)
        } catch (_: Exception) {
            autoUpdateEnabled.set(false)
        }

    }

    fun clearConfigCache() {
        // Asks the device settings to poll again, which is why both dialog handlers call it before
        // acting.
        DeviceSettingsProvider.getSettings().onPollTriggered()
    }

    /**
     * Three conditions must all hold: mandatory upgrades bypass update_disabled, ACTION_OK counts
     * only when it carries a message, and a count of 0 means no display limit. With count 3 and
     * displayCount 3 it returns false; a null status also gives false.
     */
    private fun isDialogRequired(status: Status?): Boolean {
        return status?.let {
            (status.action == StatusAction.ACTION_UPGRADE_MODE_MANDATORY || !isUpdateDisabled())
                    && (status.action != StatusAction.ACTION_OK
                    || !status.message.isNullOrEmpty())
                    && (status.count == 0 || status.displayCount < status.count)
        } ?: false
    }

    private fun evaluateUpdateState() {
        if (checkPending) return
        val status = status
        if (status == null) {
            uiState.value = UpdateAction.NoAction
            return
        }

        // A null staleness from Play, or no info at all, becomes 0, so the staleness branch below
        // cannot fire.
        val staleness = appUpdateInfo?.clientVersionStalenessDays() ?: 0

        val info = appUpdateInfo
        if (info == null) {
            if (isDialogRequired(status))
                uiState.value = UpdateAction.SunRemoteStatus(status)
            else
                uiState.value = UpdateAction.NoAction
            return
        }

        // Reporting is wrapped so that any failure while building or sending the event is reported
        // as a generic error and the decision below still runs.
        info.let {
            try {
                val reporter = CoreSettingsProvider.getSettings()
                val update = Event.newBuilder()
                    .type(getAppContext().getString(NpsStrings.updateEventType))
                    .key(getAppContext().getString(NpsStrings.updateEventKey))
                    .value("updateAvailability_${UpdateUtils.getUpdateAvailabilityLabel(it.updateAvailability())}")
                    .addToKvStore("status", status.action.value.toString())
                    .addToKvStore("availableVersionCode", it.availableVersionCode().toString())
                    .addToKvStore(
                        "updateAvailability",
                        UpdateUtils.getUpdateAvailabilityLabel(it.updateAvailability())
                    )
                    .addToKvStore("clientVersionStalenessDays", it.clientVersionStalenessDays()?.toString())
                    .addToKvStore(
                        "isUpdateTypeAllowed",
                        "IMMEDIATE=${it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)}, FLEXIBLE=${
                            it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        }"
                    )

                // Failed preconditions are recorded only for disallowed update types, as labels
                // joined with ";".
                if (!it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    val failedPreconditions: Set<Int> = it.getFailedUpdatePreconditions(
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                    )
                    update.addToKvStore(
                        "failedUpdatePreconditionsImmediate",
                        failedPreconditions.joinToString(separator = ";") { code -> UpdateUtils.getInstallErrorLabel(
                            code
                        ) }
                    )
                }
                if (!it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    val failedPreconditions: Set<Int> = it.getFailedUpdatePreconditions(
                        AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                    )
                    update.addToKvStore(
                        "failedUpdatePreconditionsFlexible",
                        failedPreconditions.joinToString(separator = ";") { code -> UpdateUtils.getInstallErrorLabel(
                            code
                        ) }
                    )
                }

                update
                    .addToKvStore(
                        "installStatus",
                        UpdateUtils.getInstallStatusLabel(it.installStatus())
                    )
                    .setExplicitReport(true)
                // Explicit report on the core settings provider, sent on every evaluation that has
                // update info.
                reporter.onEvent(
                    update
                        .build()
                )
            } catch (_: Exception) {
                CoreSettingsProvider.getSettings().onEvent(
                    Event.newBuilder()
                        .type(getAppContext().getString(NpsStrings.updateEventType))
                        .key(getAppContext().getString(NpsStrings.updateEventKey))
                        .value("appUpdateInfo error")
                        .setExplicitReport(true)
                        .build()
                )
            }
        }
        // The first true branch wins, so the order sets priority: mandatory immediate update,
        // update_disabled, in-progress update, stale flexible update, recommended upgrade, any
        // other required dialog, then nothing.
        if (!mustUpgradeShown) {
            when {
                (status.action == StatusAction.ACTION_UPGRADE_MODE_MANDATORY &&
                        info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) &&
                        (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                        info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS))
                -> if (uiState.value is UpdateAction.StartGoogleUpdate)
                    sendFinishEvent()
                else {
                    uiState.value =
                        UpdateAction.StartGoogleUpdate(
                            info,
                            AppUpdateType.IMMEDIATE,
                            "must_upgrade"
                        )
                    mustUpgradeShown = true
                }

                // Sits below the mandatory branch, so update_disabled cannot suppress a mandatory
                // immediate update.
                isUpdateDisabled()
                -> uiState.value = UpdateAction.NoAction


                // Resumes an immediate update that Play reports as already in progress.
                info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                        info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                -> {
                    // Here and in the next two branches, an existing Google update action is
                    // replaced by NoAction rather than relaunched, and the shown flag is set
                    // either way.
                    if (uiState.value is UpdateAction.StartGoogleUpdate)
                        uiState.value = UpdateAction.NoAction
                    else
                        uiState.value =
                            UpdateAction.StartGoogleUpdate(
                                info,
                                AppUpdateType.IMMEDIATE,
                                "in_progress"
                            )
                    mustUpgradeShown = true
                }

                // With daysCount 30, a stale count of 45 and UPDATE_AVAILABLE with FLEXIBLE
                // allowed, this starts a flexible "google_auto_update".
                UpdateUtils.isFlexibleUpdateAvailable(info, AppUpdateType.FLEXIBLE) &&
                        staleness > daysCount.get()
                -> {
                    if (uiState.value is UpdateAction.StartGoogleUpdate)
                        uiState.value = UpdateAction.NoAction
                    else
                        uiState.value =
                            UpdateAction.StartGoogleUpdate(
                                info,
                                AppUpdateType.FLEXIBLE,
                                "google_auto_update"
                            )
                    mustUpgradeShown = true
                }

                // A recommended upgrade prefers a flexible Play update and falls back to the
                // remote status dialog when none is available.
                isDialogRequired(status)
                        && status.action == StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED
                -> {
                    if (uiState.value is UpdateAction.StartGoogleUpdate)
                        uiState.value = UpdateAction.NoAction
                    else if (UpdateUtils.isFlexibleUpdateAvailable(
                            info,
                            AppUpdateType.FLEXIBLE
                        )
                    ) uiState.value =
                        UpdateAction.StartGoogleUpdate(
                            info,
                            AppUpdateType.FLEXIBLE,
                            "should_upgrade"
                        )
                    else uiState.value = UpdateAction.SunRemoteStatus(status)
                    mustUpgradeShown = true
                }

                // Any other status that still needs a dialog shows the remote message.
                isDialogRequired(status)
                -> uiState.value = UpdateAction.SunRemoteStatus(status)

                else
                -> uiState.value = UpdateAction.NoAction

            }
        }
    }

    /**
     * Maps Play install states to download state only while the Play API is enabled; DOWNLOADING
     * carries byte counts, and statuses other than the two listed map to Idle.
     */
    private fun onInstallState(state: InstallState) {
        if (autoUpdateEnabled.get()) {
            downloadState.value = when (state.installStatus()) {
                InstallStatus.DOWNLOADING ->
                    InstallStateData.GoogleUpdateDownloading(
                        state.bytesDownloaded(),
                        state.totalBytesToDownload()
                    )

                InstallStatus.DOWNLOADED ->
                    InstallStateData.InstallError

                else ->
                    InstallStateData.Idle

            }
        } else {
            InstallStateData.Idle
        }
    }

    private fun createUpdateManager(): AppUpdateManager =
        AppUpdateManagerFactory.create(getApplication())

    /**
     * Clears the pending flag before evaluating. On failure appUpdateInfo stays null, so the
     * decision falls back to the remote status.
     */
    private fun onUpdateInfoResult(task: Task<AppUpdateInfo>) {
        checkPending = false
        if (task.isSuccessful) {
            appUpdateInfo = task.result
        } else {
            val installerPackageName = getInstallerPackageName(getAppContext())
            val installSource = UpdateUtils.mapInstallerName(installerPackageName)
            // The error code comes from InstallException when the failure is one, otherwise
            // "other", and it is reported together with the mapped installer source.
            CoreSettingsProvider.getSettings().onEvent(
                Event.newBuilder()
                    .type(getAppContext().getString(NpsStrings.updateEventType))
                    .key(getAppContext().getString(NpsStrings.updateEventKey))
                    .value(
                        getAppContext().getString(
                            NpsStrings.updateInfoErrorFormat, (task.exception as? InstallException)?.errorCode
                                ?: "other",
                            installSource
                        )
                    )
                    .addToKvStore("installerPackageName", installerPackageName)
                    .addToKvStore(task.exception)
                    .setExplicitReport(true)
                    .build()
            )
        }
        evaluateUpdateState()
    }

    /**
     * Sent from viewModelScope, so a send still waiting when the view model is cleared is
     * cancelled.
     */
    private fun sendFinishEvent() {
        viewModelScope.launch {
            installEvents.send(UpdateEvent.FinishActivityEvent)
        }
    }

    /**
     * A null result or any exception from the package manager becomes "unknown".
     */
    private fun getInstallerPackageName(context: Context): String {
        val ctx = context.applicationContext
        return try {
            val pm = ctx.packageManager
            val packageName = ctx.packageName
            pm.getInstallerPackageNameCompat(packageName)
        } catch (exception: Exception) {
            null
        } ?: "unknown"
    }

    private fun getAppContext(): Context =
        getApplication<Application>().applicationContext

    /**
     * A one-shot read plus a live subscription; the one-shot keeps the old value on unparsable
     * text, while the live path resets to 30, so "abc" gives 30.
     */
    private fun loadDaysCountConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            DeviceSettingsProvider.getSettings()
                .getConfigValue("daysCountForGoogleAutoUpdate", "30")
                ?.let { it.toIntOrNull() }?.let {
                    daysCount.set(it)
                }
        }

        viewModelScope.launch(Dispatchers.IO) {
            DeviceSettingsProvider.getSettings()
                .getSettingLiveData(
                    "daysCountForGoogleAutoUpdate",
                    "30"
                )
                .asFlow()
                .flowOn(Dispatchers.IO)
                .collect {
                    daysCount.set(it?.toIntOrNull() ?: 30)
                }
        }
    }

    /**
     * Same one-shot plus live pattern as the days count; whichever write lands last wins.
     */
    private fun loadGoogleUpdateConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            DeviceSettingsProvider.getSettings()
                .getConfigValue("enableGoogleUpdateApi", "false")
                ?.let { setGoogleUpdateEnabled(it) }
        }

        viewModelScope.launch(Dispatchers.IO) {
            DeviceSettingsProvider.getSettings()
                .getSettingLiveData("enableGoogleUpdateApi", "false")
                .asFlow()
                .flowOn(Dispatchers.IO)
                .collect {
                    setGoogleUpdateEnabled(it)
                }
        }
    }

    /**
     * The only event type the screen receives through installFlow.
     */
    sealed interface UpdateEvent {
        data object FinishActivityEvent : UpdateEvent
    }

    companion object UpdateUtils {
        private val LOG = LoggerFactory.getLogger(UpdateViewModel::class.java)

        /**
         * Known installer packages map to short labels; any other name is cut to 50 characters and
         * lowercased for the report.
         */
        private fun mapInstallerName(name: String): String {
            return when (name) {
                "com.google.android.packageinstaller" -> "package_installer"
                "com.android.vending" -> "google_play_store"
                "com.amazon.venezia" -> "amazon"
                "com.huawei.appmarket" -> "huawei"
                else -> name.take(50).lowercase()
            }
        }

        /**
         * Requires UPDATE_AVAILABLE and that the type passed in is allowed.
         */
        private fun isFlexibleUpdateAvailable(info: AppUpdateInfo, flexible: Int): Boolean =
            info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(flexible)


        /**
         * Unlisted codes fall back to their number so new library values still report.
         */
        private fun getInstallStatusLabel(status: Int) = when (status) {
            InstallStatus.UNKNOWN -> "UNKNOWN"
            InstallStatus.PENDING -> "PENDING"
            InstallStatus.DOWNLOADING -> "DOWNLOADING"
            InstallStatus.DOWNLOADED -> "DOWNLOADED"
            InstallStatus.INSTALLING -> "INSTALLING"
            InstallStatus.INSTALLED -> "INSTALLED"
            InstallStatus.FAILED -> "FAILED"
            InstallStatus.CANCELED -> "CANCELED"
            else -> status.toString()
        }

        private fun getUpdateAvailabilityLabel(status: Int) = when (status) {
            UpdateAvailability.UNKNOWN -> "UNKNOWN"
            UpdateAvailability.UPDATE_NOT_AVAILABLE -> "UPDATE_NOT_AVAILABLE"
            UpdateAvailability.UPDATE_AVAILABLE -> "UPDATE_AVAILABLE"
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS"
            else -> status.toString()
        }

        // labels for the codes returned by getFailedUpdatePreconditions
        private fun getInstallErrorLabel(code: Int) = when (code) {
            0 -> "UNKNOWN"
            1 -> "CANNOT_DISPLAY"
            2 -> "NEED_STORE_TO_PROCEED"
            3 -> "INSUFFICIENT_STORAGE"
            4 -> "DEVICE_STATUS"
            5 -> "APP_VERSION_FRESH"
            else -> code.toString()
        }


        /**
         * Falls back to the activity title when the component cannot be found.
         */
        fun getAppLabel(activity: Activity): CharSequence {
            return try {
                val info = activity.packageManager.getActivityInfo(
                    activity.componentName,
                    PackageManager.GET_META_DATA
                )
                info.loadLabel(activity.packageManager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                activity.title
            }
        }

        /**
         * A null URL is ignored; NEW_TASK is needed because the application context, not an
         * activity, starts it.
         */
        fun openUrl(context: Context, url: String?) {
            if (url == null) return
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                // no app can open the URL
            }
        }

        /**
         * The store URI comes from a format string filled with this app's package name.
         */
        fun openStorePage(context: Context) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                context.getString(NpsStrings.storeUrlFormat, context.packageName).toUri()
            )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                // no app can open the store page
            }
        }
    }
}
