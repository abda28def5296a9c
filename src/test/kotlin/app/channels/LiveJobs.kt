package app.channels

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.base.BaseApplication
import app.start.Screens
import com.welvelia.android.gen8.sfr.R
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.dalrera.android.tv.live.database.LiveDatabase
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.live.EpgBackend
import java.time.Duration

/** What the live TV job tests share: the signed-in account, the app's workers run by WorkManager. */
object LiveJobs {

    const val LOGIN = "alice@example.test"
    const val PASSWORD = "Alice2024"

    /**
     * Signs the stand-in account in through the app's own sign-in service; the account has several
     * lines: the one the app proposes is taken, as its line screen does.
     */
    fun signIn(app: BaseApplication) = runBlocking {
        val lines = app.sessionManager.lineSelectionManager
        lines.fetchProfileData(LOGIN, PASSWORD)
        (lines.reviewResultFlow.value as? SelectedLineReviewResult.SelectBestLine)?.let { lines.selectLine(it.bestLine) }
    }

    /** Runs the app's worker [type] once through WorkManager, as its periodic request runs it; its end state. */
    fun runWorker(app: BaseApplication, type: Class<out ListenableWorker>): WorkInfo.State {
        // Robolectric makes a new application for each test, while WorkManager keeps its first
        // instance (with the first application and its files folder) in a static field: dropped,
        // it starts again on demand from this application's configuration, as in the app.
        if (WorkManagerImpl.getInstance()?.applicationContext !== app) {
            WorkManagerImpl.setDelegate(null)
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        }
        val request = OneTimeWorkRequest.Builder(type).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        await("the ${type.simpleName}") { work.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        return work.getWorkInfoById(request.id).get()!!.state
    }

    /**
     * Signs the stand-in account in and stores its channels and guide through the app's workers (the
     * live database emptied first), as a channel's programme on air is opened from them.
     */
    fun storeChannelsAndGuide(app: BaseApplication) {
        clearChannels(app)
        signIn(app)
        runWorker(app, ChannelWorker::class.java)
        runWorker(app, EpgWorker::class.java)
    }

    /** The programme on air now on [epgId] in the stand-in guide: its start, end (ms) and title. */
    fun onAirNow(epgId: String): Triple<Long, Long, String> {
        val now = System.currentTimeMillis()
        return EpgBackend().schedule(epgId).single { (start, end, _) -> now in start until end }
    }

    /**
     * Waits out a change of programme on [epgIds] in [guide] due within [seconds] (until a second
     * past it), so that the programmes a test reads as on air stay on air while it runs.
     */
    fun awaitSteadyGuide(guide: EpgBackend, vararg epgIds: String, seconds: Long = 60) {
        val now = System.currentTimeMillis()
        val change = epgIds.flatMap { guide.schedule(it) }.map { it.first }.filter { it > now }.min()
        if (change - now < seconds * 1000) Thread.sleep(change - now + 1_000)
    }

    /**
     * The main screen's "TV guide" tab (with [next], its filter on: the programmes after those on
     * air), laid out until it shows [title]; a click on it opens the programme's detail screen:
     * the intent of that screen.
     */
    fun openFromGuide(main: Activity, title: String, next: Boolean = false): Intent {
        Screens.click(main, "TV guide")
        if (next) {
            layOutUntil(main, main.getString(R.string.guide_filter_off))
            Screens.click(main, main.getString(R.string.guide_filter_off))
        }
        layOutUntil(main, title)
        Screens.click(main, title)
        return Screens.nextScreen(main, Duration.ofSeconds(5))!!
    }

    /**
     * Lays [main]'s screen out until it shows [text] (15 s at most): the guide's lists compose their
     * rows when measured, and Robolectric draws no frame.
     */
    fun layOutUntil(main: Activity, text: String) {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < end && text !in Screens.texts(main)) Screens.laidOut(main, Duration.ofMillis(500))
    }

    /** Opens the detail screen (FipActivity) [intent] asks for: a channel with its programme on air. */
    fun openFip(intent: Intent): FipActivity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

    /** The channels stored in the live database (a singleton that outlives each test's application). */
    fun storedChannels(app: BaseApplication) = runBlocking(Dispatchers.IO) { LiveDatabase.getInstance(app).channelDao().getAll() }

    fun clearChannels(app: BaseApplication) = runBlocking(Dispatchers.IO) { LiveDatabase.getInstance(app).clearAllTables() }

    /** Waits, running the main looper, until [condition] holds; fails after [timeoutMs]. */
    fun await(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
