package app.navigation

import android.os.Bundle
import app.content.Universe
import app.offer.select.SelectOfferVODFragment
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

/*
 * What the screens hosted by the content activity (FipActivity) ask of it: the toolbar around the
 * player, and the screens they open next.
 */

/** The toolbar around a player that may go fullscreen or be locked. */
interface FullscreenHost {
    fun setToolbarVisible(display: Boolean)

    /** [display] true hides the title. */
    fun setTitleHidden(display: Boolean)

    fun setPlayerLocked(playerLocked: Boolean)
}

/** The activity's own task. */
interface ActivityHost {
    /** Closes the screens of this task. */
    fun finishTask()
}

/** Contents, packs, series and their offers. */
interface ContentNavigator {
    fun showOfferSelection(args: Bundle, listener: SelectOfferVODFragment.OfferSelectionListener)

    fun onContentAction(content: Content)

    fun showPacks(contentDetails: ContentDetails)

    fun showPackDetail(packId: String)

    fun showVodDetail(episode: ContentDetails, universe: Universe?, seriesInfo: Gen8SerieInfo?)

    fun showSeriesDetail(contentDetail: ContentDetails, gen8SeriesInfo: Gen8SerieInfo?)

    fun onStoreSelected(storeId: String)
}

/** Recordings and their settings. */
interface RecordNavigator {
    fun showRecord(record: Record)

    fun showRecordStatus(record: Record)

    fun showRecordings()

    fun showRecordSettings()
}

/** Channels, their options in the TV options catalogue, and the favourite channels. */
interface ChannelNavigator {
    fun setChannelProgram(channel: Channel, program: Program?)

    fun showChannelOption(optionName: String, channelEpgId: String)

    fun showFavoriteChannels()

    fun showCatalog()
}

/** Reminder settings and help. */
interface SettingsNavigator {
    fun showReminderSettings()

    fun onReminderSettingsClicked()

    fun showHelpDetails(key: String)
}
