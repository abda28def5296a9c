/*
 * Keeps the search screen's state in Compose state holders so readers recompose on change: the
 * query text, an empty flag, the suggestion list and a nullable flow of paged results. Typing goes
 * through updateQuery, which stores the text and calls search. search cancels the previous
 * suggestion scope and starts a new one that fetches history or query suggestions into
 * suggestionsState. startPagedSearch instead drops pending suggestions and builds a Pager whose
 * sources read the current query. clear resets the query and drops the flow, and onCleared cancels
 * both coroutine scopes.
 */
package search2

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.base.BaseApplication
import app.repository.PagedContentApi
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Holds the query, suggestions and the paged results' flow (set once createPager has run) in
 * Compose state.
 */
class SearchViewModel(private val searchDataService: PagedContentApi) : ViewModel() {

    companion object {

        private val LOG = LoggerFactory.getLogger(SearchViewModel::class.java)

        /**
         * Returns a SearchViewModel whatever modelClass asks for, hence the unchecked cast.
         * checkNotNull throws IllegalStateException when APPLICATION_KEY is missing from the
         * extras, and the cast throws unless the Application is a BaseApplication.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val searchDataService =
                    (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as BaseApplication)
                        .sessionManager.searchDataService
                @Suppress("UNCHECKED_CAST")
                return SearchViewModel(
                    searchDataService
                ) as T
            }
        }


    }

    /**
     * fromHistory is true only for results of the empty-query request (getPagedPage) and false for
     * query-based ones; the defaults mean "nothing to show".
     */
    data class SearchSuggestions(
        val suggestions: List<Any> = emptyList(),
        val fromHistory: Boolean = false
    )

    private val queryText = mutableStateOf("")

    private var queryEmpty = mutableStateOf(true)

    private var suggestionsState = mutableStateOf(SearchSuggestions())

    val query: String
        get() = queryText.value

    /**
     * Scope of the latest suggestion request, replaced each time search launches one and cancelled
     * by the next search, startPagedSearch or onCleared; null until the first launch.
     */
    private var searchJob: CoroutineScope? =
        null

    /**
     * Lives as long as the ViewModel; the SupervisorJob keeps one failing loadTitle child from
     * cancelling the others.
     */
    private val titleScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Neither scope is viewModelScope, so both must be cancelled here or their coroutines would
     * outlive the ViewModel.
     */
    override fun onCleared() {
        searchJob?.cancel()
        titleScope.cancel()
        super.onCleared()
    }

    fun setQueryEmpty(value: Boolean) {
        queryEmpty.value = value
    }

    fun setQueryText(value: String) {
        queryText.value = value
    }

    /**
     * Null until createPager has run and again after clear.
     */
    fun getFlow(): Flow<PagingData<ContentReactiveMediaWrapper<*>>>? {
        return flow.value
    }

    fun isQueryEmpty(): Boolean {
        return queryEmpty.value
    }

    fun getSuggestions(): SearchSuggestions {
        return suggestionsState.value
    }

    fun setSuggestions(value: SearchSuggestions) {
        suggestionsState.value = value
    }

    private val flow = mutableStateOf<Flow<PagingData<ContentReactiveMediaWrapper<*>>>?>(null)

    // An empty query loads the history, a query longer than two characters loads suggestions.
    fun search() {
        // Cancelling before branching keeps a slower earlier response from overwriting suggestions
        // for the new query, including the one- and two-character case that only clears them.
        searchJob?.cancel("new query")

        if (query.isEmpty()) {
            val newScope = CoroutineScope(Dispatchers.Main)
            searchJob = newScope
            newScope.launch {
                val searchResult = searchDataService.getPagedPage(10)

                // If the scope was cancelled while the request was suspended, the stale result is
                // dropped instead of written.
                if (!isActive) return@launch
                setSuggestions(when (searchResult) {
                    is DataResult.Failure -> SearchSuggestions()
                    is DataResult.Success -> SearchSuggestions(searchResult.result, fromHistory = true)

                })
            }
        } else if (query.length > 2) {

            val newScope = CoroutineScope(Dispatchers.Main)
            searchJob = newScope
            newScope.launch {
                // "abc" (length 3) reaches this branch; "ab" falls through to clearSuggestions
                // without any request.
                val searchResult = searchDataService.getPagedCount(query, 10)

                if (!isActive) return@launch

                setSuggestions(when (searchResult) {
                    is DataResult.Failure -> SearchSuggestions()
                    is DataResult.Success -> SearchSuggestions(searchResult.result, fromHistory = false)

                })
            }
        } else {
            // One or two characters: no request, the list is emptied.
            clearSuggestions()
        }
    }

    fun clearSuggestions() {
        setSuggestions(SearchSuggestions())
    }

    /**
     * Waits for getPagedTitle on Main, then reruns search with whatever query is current at that
     * moment.
     */
    fun loadTitle(query: String) {
        titleScope.launch {
            searchDataService.getPagedTitle(query)
            search()
        }
    }

    fun clear() {
        // updateQuery("") also marks the query empty and triggers the history request through
        // search.
        updateQuery("")
        flow.value = null
    }

    /**
     * Each call replaces the flow with a new Pager of 15-item pages, prefetching 60 items (four
     * pages) ahead. The factory lambda reads query when each source is created, so a source made
     * after invalidation uses the query current at that time.
     */
    fun createPager() {
        flow.value = Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 4 * 15,
                enablePlaceholders = false
            ),
            pagingSourceFactory = {
                SearchPagingSource(
                    query,
                    searchDataService,
                    15
                )
            }
        ).flow
    }

    fun updateQuery(query: String) {
        // Text must be stored before search, because search reads query.
        setQueryText(query)
        setQueryEmpty(query.isEmpty())

        search()
    }

    fun startPagedSearch(query: String) {
        setQueryText(query)
        setQueryEmpty(query.isEmpty())
        // The pending suggestion request is cancelled before clearing, so it cannot refill the
        // list afterwards; search is not called here.
        searchJob?.cancel("paged search")
        clearSuggestions()

        createPager()
    }


}
