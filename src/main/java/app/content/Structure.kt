/*
 * A page structure of menus and spots, with a mutable, nullable expirationDate.
 */
package app.content

import com.dalrera.android.tv.gen8.model.Spot

data class Structure(
    val id: String,
    val title: String,
    val storeId: String?,
    val menus: List<Menu2>,
    val spots: List<Spot>,
    var expirationDate: Long?
)
