/*
 * Loads a menu structure and turns it into home screen state, exposed to the UI as a state flow. A
 * menu with a single mosaic spot becomes a content grid. Otherwise it becomes a feed of rails with
 * an optional channel banner on top. The feed is published at once with the contents already on
 * screen, and then it is refined by parallel coroutines, one for the banner channels and one per
 * rail. Each new load cancels every coroutine started by the previous one, and all feed updates
 * are serialized through one mutex.
 */
package ui.animation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.base.ResourceIds
import app.browse.AnimationOnfy
import app.browse.ContentWithAccess
import app.browse.ErrorMessage
import app.browse.OnfyContent
import app.browse.Rail
import app.browse.Section
import app.quavatix.LiveEpgCache
import app.quavatix.RecordDataRepository
import app.content.LayoutType
import app.content.Structure
import app.core.NetworkUtils
import app.extension.ContinueWatchingUtils.isContinueWatching
import app.extension.mapIf
import app.extension.filterRailSpots
import app.extension.findSingleMosaicSpot
import app.repository.MenuApi
import app.settings5.SettingsProvider
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.model.ActionDisplayContinueWatching
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory
import java.util.Collections
import thematic.LiveChannelsDataService

/**
 * Home ViewModel
 */
open class HomeViewModel(
	application: Application,
	private val animationDataService: MenuApi,
	private val liveChannelsDataService: LiveChannelsDataService,
	private val epgCacheDataService: LiveEpgCache,
	private val recordDataService: RecordDataRepository,
	private val settingsProvider: SettingsProvider,
	private val downloadsVisible: Boolean
) : AndroidViewModel(application) {

	/**
	 * Holds every coroutine started by the current load so the next load can cancel them all; it
	 * is a synchronized list because coroutines running on the default dispatcher add to it.
	 */
	private val jobs: MutableList<Job> = Collections.synchronizedList(mutableListOf<Job>())
	private val state = MutableStateFlow(AnimationViewModelState(isLoading = true))
	/**
	 * Serializes the read-modify-write of `feed` between the banner and rail coroutines, so one
	 * coroutine's update cannot overwrite a rail written by another.
	 */
	private val mutex = Mutex()
	/**
	 * Remembered for `refresh`; while it is null, `refresh` does nothing.
	 */
	private var menuId: String? = null

	/**
	 * Sharing starts eagerly, with an initial value mapped from the current state, so a collector
	 * sees the loading state right away.
	 */
	val uiState = state.map {
		it.toUiState()
	}.stateIn(
		viewModelScope,
		SharingStarted.Eagerly,
		state.value.toUiState()
	)

	/**
	 * Load menu
	 * @param id
	 */
	fun loadMenu(id: String) {
		menuId = id
		loadAnimation({ animationDataService.getMenuStructure(id, false) })
	}

	/**
	 * Force refresh
	 */
	open fun refresh() {
		menuId?.let {
			loadAnimation({ animationDataService.getMenuStructure(it, false) })
		}
	}

	/**
	 * Load animation
	 * @param getAnimation
	 * @param getAdditionalRails rails appended after the animation rails
	 */
	protected fun loadAnimation(getAnimation: suspend () -> DataResult<Structure>, getAdditionalRails: suspend () -> List<Rail> = { emptyList() }) {
		// Cancels the previous load's coroutines before starting a new one, so a slow older
		// response cannot overwrite the newer feed.
		synchronized(jobs) {
			jobs.forEach { it.cancel() }
			jobs.clear()
		}
		// Only the loading flag changes here; the previous `animation` stays in the state so its
		// banner and rail contents can be reused below.
		state.update { it.copy(isLoading = true) }
		jobs += viewModelScope.launch(Dispatchers.Default) {
			val result = getAnimation()
			when (result) {
				is DataResult.Success -> {
					val structure = result.result
					val mosaic = structure.findSingleMosaicSpot()
					if (mosaic == null) {
						val railSpots = structure.filterRailSpots()
						if (railSpots.isEmpty()) {
							// A structure with neither a mosaic spot nor any rail spots ends the
							// load with the empty-menu message.
							state.update { it.copy(errorMessage = ErrorMessage(ResourceIds.emptyAnimationMessage), isLoading = false) }
							return@launch
						}
						// The previous feed, if any, supplies banner channels and rail contents,
						// so a reload does not blank the screen.
						val oldFeed = (state.value.animation as? Section.Feed)
						val oldContent1 = oldFeed?.header?.content1
						val oldContent2 = oldFeed?.header?.content2
						// Only the first ONFY spot becomes the banner, and ONFY spots are excluded
						// from the rails.
						val banner = railSpots.find { it.layout == LayoutType.ONFY }?.let {
							AnimationOnfy(it.id, it.title ?: "", true, oldContent1, oldContent2)
						}
						// Rails keep the contents already displayed until they are reloaded
						val rails = railSpots.filter { it.layout != LayoutType.ONFY }.map { spot ->
							val oldRail = oldFeed?.rails?.find { it.id == spot.id }
							val oldContents = oldRail?.contents ?: emptyList()
							// A rail with no carried-over contents is marked highlighted until its
							// own coroutine finishes, whether that load succeeds or fails.
							Rail(
								id = spot.id,
								title = spot.title ?: "",
								layout = spot.layout,
								action = if (spot.isContinueWatching()) ActionDisplayContinueWatching else spot.showMoreAction,
								highlighted = oldContents.isEmpty(),
								subtitle = oldRail?.subtitle,
								contents = oldContents
							)
						}.toMutableList()
						// `feed` is reassigned inside every locked update, so each coroutine
						// builds on the latest version rather than on this initial one.
						var feed = Section.Feed(banner, ArrayList(rails))
						state.update { it.copy(animation = feed, isLoading = false) }
						banner?.let { header ->
							jobs.add(viewModelScope.launch(Dispatchers.Default) {
								val serviceIds = settingsProvider.lastTwoPlayedChannelServiceIds
								// The first of the last two played service ids is used, or a fixed
								// service id when none was played.
								val primaryServiceId = serviceIds.firstOrNull() ?: "NEUF_BFMTV"
								val primaryChannel = liveChannelsDataService.findChannel(primaryServiceId)
								// An empty flow is used when no channel is found, and in that case
								// the banner content is null anyway.
								val primaryChannelsFlow = primaryChannel?.let { epgCacheDataService.observeAvailability(it) } ?: flow { }
								val primaryOnfyContent = primaryChannel?.let { OnfyContent(it, primaryChannelsFlow) }

								// With one played id, the secondary id is whichever of the two
								// fixed ids differs from it. With two or more ids, it is the
								// second one. With none, it is the other fixed id, which is
								// distinct from the primary fallback.
								val secondaryServiceId = when {
									serviceIds.size == 1 -> if (serviceIds[0] == "NEUF_BFMTV") "NEUF_TF1" else "NEUF_BFMTV"
									serviceIds.size >= 2 -> serviceIds[1]
									else -> "NEUF_TF1"
								}
								val secondaryChannel = liveChannelsDataService.findChannel(secondaryServiceId)
								val secondaryChannelsFlow = secondaryChannel?.let { epgCacheDataService.observeAvailability(it) } ?: flow { }
								val secondaryOnfyContent = secondaryChannel?.let { OnfyContent(it, secondaryChannelsFlow) }

								val updatedHeader = header.copy(isLoadingChannels = false, content1 = primaryOnfyContent, content2 = secondaryOnfyContent)
								mutex.withLock {
									state.update {
										feed = Section.Feed(updatedHeader, feed.rails)
										it.copy(animation = feed)
									}
								}
							})
						}
						// Each rail loads in its own coroutine, so rails fill in independently and
						// in any order.
						for (rail in rails) {
							jobs += viewModelScope.launch(Dispatchers.Default) {
								// The prefill check reads the shared `feed`, which holds the
								// contents carried over from the previous load for this rail id.
								val prefill = feed.rails.find { it.id == rail.id }?.contents?.isNotEmpty() ?: false
								if (prefill) {
									// Rail already shows contents: wait a little before reloading it
									delay(500)
								}
								// On success, at most 10 contents are kept. A "show more" action
								// is added only when the rail has none and more than 10 remain
								// after filtering; for example, 14 filtered contents show 10 items
								// with `Action.DisplaySpot`.
								val enriched = when (val rsp = animationDataService.getSpotContents(rail.id, false)) {
									is DataResult.Success -> {
										val spotContents = rsp.result
										val contents = filterContents(spotContents.contents)
										rail.copy(
											action = rail.action ?: if (contents.size > 10) Action.DisplaySpot(rail.id) else null,
											highlighted = false,
											subtitle = spotContents.title,
											contents = contents.take(10)
										)
									}

									is DataResult.Failure -> {
										// On failure the rail keeps any carried-over contents and
										// only loses its highlight.
										rail.copy(highlighted = false)
									}
								}
								mutex.withLock {
									state.update { current ->
										feed = Section.Feed(feed.header, feed.rails.mapIf({ candidate -> candidate.id == enriched.id }, { enriched }))
										current.copy(animation = feed)
									}
								}
							}
						}
						// Additional rails are appended as given and are not enriched.
						// `distinctBy` keeps the first occurrence, so a menu rail wins over an
						// additional rail with the same id.
						getAdditionalRails().takeIf { it.isNotEmpty() }?.let { additionalRails ->
							mutex.withLock {
								state.update { current ->
									feed = Section.Feed(feed.header, (feed.rails + additionalRails).distinctBy { it.id })
									current.copy(animation = feed)
								}
							}
						}
					} else { // spot
						val spotContentsRsp = animationDataService.getSpotContents(mosaic.id, false)
						when (spotContentsRsp) {
							is DataResult.Success -> {
								val spotContents = spotContentsRsp.result
								// Each grid item carries the store-channel access flag computed by
								// `hasLiveStoreChannel`.
								val contents = filterContents(spotContents.contents).map { ContentWithAccess(it, hasLiveStoreChannel(it)) }
								state.update { currentState ->
									currentState.copy(
										animation = Section.Grid(contents),
										isLoading = false
									)
								}
							}

							is DataResult.Failure -> {
								// The second argument of `ErrorMessage` is passed only when the
								// spot contents fail to load, not when the structure itself fails.
								state.update { currentState ->
									currentState.copy(
										isLoading = false,
										errorMessage = ErrorMessage(NetworkUtils.selectMessageRes(getApplication(), ResourceIds.animationLoadingError), true)
									)
								}
							}
						}
					}
				}

				is DataResult.Failure -> {
					state.update { it.copy(errorMessage = ErrorMessage(NetworkUtils.selectMessageRes(getApplication(), ResourceIds.animationLoadingError)), isLoading = false) }
				}
			}
		}
	}

	/**
	 * Filter contents
	 * @param contents
	 */
	private suspend fun filterContents(contents: List<Content>): List<Content> {
		// Download entries are removed when downloads are hidden. Records entries are kept only
		// when the resolved record service reports `getRecordingsExpiration` as true; a null
		// service removes them. The service is queried only if a records entry is present.
		return contents
			.let { if (!downloadsVisible) it.filter { it.action !is Action.DisplayDownloads } else it }
			.let {
				if (it.any { it.action is Action.DisplayRecords }) {
					if (recordDataService.resolveService()?.getRecordingsExpiration() == true) {
						it
					} else {
						it.filter { it.action !is Action.DisplayRecords }
					}
				} else {
					it
				}
			}
	}

	/**
	 * Has live store channel
	 * @param content
	 */
	private fun hasLiveStoreChannel(content: Content): Boolean? {
		// Returns null when the question does not apply: the content is not a store, its action is
		// not `DisplayStore`, or no channel matches the catalog id. Otherwise it returns true when
		// any matching channel has access.
		if (content.type == "store") {
			val action = content.action
			if (action is Action.DisplayStore) {
				val channels = liveChannelsDataService.findByReplayCatalogId(action.storeId)
				if (channels.isNotEmpty()) {
					return channels.any { it.isAccess }
				}
			}
		}
		return null
	}

	/**
	 * Companion
	 */
	companion object {
		private val LOG = LoggerFactory.getLogger(HomeViewModel::class.java)

		/**
		 * Factory
		 */
		val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
			@Suppress("UNCHECKED_CAST")
			override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
				// Dependencies come from the application's session manager, and creation fails if
				// the extras carry no application.
				val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
				val services = (application as BaseApplication).sessionManager
				return HomeViewModel(
					application,
					services.animationDataService,
					services.liveChannelsDataService,
					services.epgCacheDataService,
					services.recordDataService,
					services.settingsProvider,
					services.downloadsVisible
				) as T
			}
		}
	}
}
