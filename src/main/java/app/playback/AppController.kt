package app.playback

import account.AccountTokenCallback
import androidx.lifecycle.Observer
import com.dalrera.android.tv.authent.model.VinciLine
import app.config2.ReportListener
import device.AsgardDeviceCallback
import app.download.DownloadPlaceholder
import app.download.DownloadRestrictions
import app.download2.DownloadCallback2
import app.extension.toChannelInfo
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import lines.LineRepository
import report.ReportSource
import reports.ReportSourceTwo
import app.core.text.Resolver
import app.servicescore.CoreSettingsProvider
import tasks.ObserveTaskWrapper

class AppController {

    inner class ServiceInstanceProvider : ReportSource {

        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): ObserveTaskWrapper {
            return this@AppController.observeStatus(value);
        }

    }

    inner class LaunchTask : Resolver {

        /**
         * Loads the session token and then syncs everything, without being cancelled midway.
         */
        override suspend fun resolve(): Unit =
            withContext(NonCancellable) {
                // The session token is loaded before syncAll starts, and NonCancellable lets both
                // finish even if the caller is cancelled.
                loadSessionTokenAsync();
                syncAll(true);
            }

    }

    inner class TokenValidator : AsgardDeviceCallback {

        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): ObserveTaskWrapper {
            return this@AppController.observeStatus(value);
        }

        override suspend fun activeAccountToken() =
            playerManager().getActiveAccountToken();

        /**
         * A null or blank result from fetchAllLines counts as having no lines.
         */
        override suspend fun hasLines() =
            !playerManager().fetchAllLines().isNullOrBlank();

    }

    inner class TokenPresenceChecker : AccountTokenCallback {
        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): ObserveTaskWrapper {
            return this@AppController.observeStatus(value);
        }
        override suspend fun activeAccountToken(): String? = playerManager().getActiveAccountToken();
        override suspend fun hasLines():Boolean = !playerManager().fetchAllLines().isNullOrBlank();

    }

    inner class PlayerSourceFactory: DownloadCallback2() {

        override fun getStore(): ObserveTaskWrapper {
            // Always asks for the status store with false.
            return observeStatus(false);
        }

    }

    inner class ServiceInstanceProviderTwo : ReportSourceTwo {

        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): ObserveTaskWrapper {
            return this@AppController.observeStatus(value);
        }

    }

    inner class ChannelLineRepository : LineRepository {

        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): ObserveTaskWrapper {
            return this@AppController.observeStatus(value);
        }
        override suspend fun refreshAccounts() {
            playerManager().refreshAccounts();
        }

        override suspend fun hasLines(): Boolean {
            return !playerManager().fetchAllLines().isNullOrBlank();
        }

        override suspend fun activeAccountToken(): String? {
            return playerManager().getActiveAccountToken();
        }

        override fun onError(exception: Exception) {
            // Errors are ignored.
        }

        override suspend fun getChannel(identity: String) =
            liveChannels.getChannels(identity).firstOrNull()?.toChannelInfo();

        override suspend fun getLandLineId(): String? {
            // Any selected line that is not a land line, or no selection, yields null.
            return (playerManager().resolveSelectedLine() as? VinciLine.VinciLandLine)?.siebelId;
        }

        override suspend fun isLandLineActive(): Boolean {
            // A missing selection or a non-land line counts as inactive.
            return (playerManager().resolveSelectedLine() as? VinciLine.VinciLandLine)?.npvr ?: false;
        }

    }

    private suspend fun refreshItems() {
        localResources.getLocalContents();
    }

    /**
     * Restricts the downloader to Wi-Fi, then stops any active playback.
     */
    private suspend fun stopPlayers() {
        // The catch keeps a downloader failure from skipping the player stops below.
        try {
            val restrictions = DownloadRestrictions()
                .apply { wifiOnly = true };
            downloader?.apply {
                applyRestrictions(restrictions);
                withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher after the restrictions are applied, and is skipped
                    // entirely when downloader is null.
                    setPlaceholder(DownloadPlaceholder.secondary);
                };
            };
        } catch (e: Exception) {
        }

        // Each player is checked on its own, so one idle player does not stop the other from being
        // stopped.
        if (primaryPlayer.isPlaying) {
            primaryPlayer.stop();
        }

        if (secondaryPlayer.isPlaying) {
            secondaryPlayer.stop();
        }
    }

    /**
     * Observer that forwards each change to a Kotlin function and compares by that function.
     */
    private class FunctionObserver<T>(
        private val function: (T) -> Unit
    ) : Observer<T>, FunctionAdapter {

        override val functionDelegate: Function<*>
            get() = function;

        override fun onChanged(value: T) =
            function.invoke(value);

        /**
         * Equal to any observer that adapts the same function, so wrapping one lambda twice gives
         * observers that compare equal.
         */
        override fun equals(other: Any?) =
            other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate;

        /**
         * Hashes by the same delegate that equals compares, so equal observers always share a
         * hash.
         */
        override fun hashCode() =
            functionDelegate.hashCode();

    }

}
