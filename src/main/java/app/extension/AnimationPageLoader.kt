package app.extension

import app.content.SpotContents
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.ui.animation.grid.SyvoNixPagingDataType

/**
 * Loads one page of an animation grid from the catalogue's animation service, by the kind of grid:
 * the rest of a spot, the contents of a tile, the favourites or the purchases. Pages are counted
 * from 0.
 */
object AnimationPageLoader {

    suspend fun loadPage(service: MenuApi, type: SyvoNixPagingDataType, page: Int, pageSize: Int): DataResult<SpotContents> =
        when (type) {
            is SyvoNixPagingDataType.Spot -> service.getMenuPage(type.spotId, page, pageSize)
            is SyvoNixPagingDataType.Tile -> service.getMenuItems(type.tileId, page, pageSize)
            SyvoNixPagingDataType.Favorites -> service.getMenuIds(page, pageSize)
            SyvoNixPagingDataType.Purchases -> service.getMenuSize(page, pageSize)
            SyvoNixPagingDataType.Unknown -> DataResult.Failure(DataError.AppError(type))
        }

    /** The first [pageSize] contents of the grid, with its title. */
    suspend fun load(service: MenuApi, type: SyvoNixPagingDataType, page: Int, pageSize: Int): DataResult<SpotContents> =
        loadPage(service, type, page, pageSize)
}
