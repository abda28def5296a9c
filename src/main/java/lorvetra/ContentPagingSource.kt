package lorvetra

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.content.SpotContents
import app.content.Universe
import app.product.ProductContentOptions
import app.repository.Gen8OptionsApi
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.LoggerFactory

/**
 * A [PagingSource] to load the list of contents and their business states according to the requested
 * page index and size.
 */
class ContentPagingSource internal constructor(
    private val gen8AnimationDataService: MenuApi,
    private val gen8TransactionDataService: Gen8OptionsApi,
    private val pageSize: Int
) : PagingSource<Int, Pair<Content, Any?>>() {

    /**
     * Perform a request collection that matches the requested paging configuration to retrieve a list of contents.
     *
     * @param pageIndex The requested page index. Starting from original index 0.
     * @param pageSize The requested page size.
     *
     * @return A data result with the paged collection of contents.
     */
    private suspend fun fetchContents(pageIndex: Int, pageSize: Int): DataResult<SpotContents> {
        return gen8AnimationDataService.getSpotPage(
            pageIndex,
            pageSize
        )
    }

    /**
     * Perform a request to get all business state for a list of product codes.
     *
     * @param productCodes The list of codes for which we want to get the business states.
     *
     * @return Returns a list of all business states matching the list of code passed as arguments.
     * If no results could be found then it returns an empty list.
     */
    private suspend fun fetchStates(productCodes: List<String>): List<ProductContentOptions> {
        // An empty page makes no state request.
        if (productCodes.isEmpty()) return emptyList()

        val dataResult =
            gen8TransactionDataService.getGen8ContentsOptions(productCodes, Universe.PROVIDER, false)

        // A failed state lookup yields no states, so the page still loads with a null option for
        // every content.
        return if (dataResult is DataResult.Success) dataResult.result else emptyList()
    }

    override fun getRefreshKey(state: PagingState<Int, Pair<Content, Any?>>): Int? {
        // Takes the page index nearest the anchor, e.g. prevKey 2 gives 3. With no anchor it
        // returns null, and load then restarts at 0.
        val refreshKey = state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }

        return refreshKey
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Pair<Content, Any?>> {
        // The initial load has no key and starts at page 0.
        val pageIndex = params.key ?: 0

        // Retrieve the paginated collection of contents
        val dataResult = fetchContents(pageIndex, pageSize)

        return when (dataResult) {
            is DataResult.Failure -> {
                // A failed content request makes the whole page an error load state.
                LoadResult.Error(Exception(""))
            }

            is DataResult.Success -> {
                // A short page ends paging: with pageSize 10, 7 items gives no next key. A full
                // last page costs one more request that comes back short.
                LoadResult.Page(
                    data = labelContent(dataResult.result.contents),
                    prevKey = if (pageIndex == 0) null else pageIndex - 1,
                    nextKey = if (dataResult.result.contents.size < pageSize) null else pageIndex + 1
                )
            }
        }
    }

    /**
     * Labeling a list of content items and prefetching their productOptions
     *
     * @param contents The contents to be labeled.
     */
    private suspend fun labelContent(contents: List<Content>): List<Pair<Content, Any?>> {
        // Content ids are sent as product codes and matched back against productId. The first
        // match wins, and no match gives a null second value.
        val contentIds = contents.map { it.id }
        // Retrieve the states according to the current page of content items
        val states = fetchStates(contentIds)

        // Apply the state of the content item to it
        val labeledContents = contents.map { content ->
            Pair(content, states.firstOrNull { state -> state.productId == content.id }?.gen8ContentOptions)
        }
        return labeledContents
    }


    companion object {
        private val LOG = LoggerFactory.getLogger(ContentPagingSource::class.java)
    }
}
