/*
 * Wraps the favorites to delete in one "favoriteIds" JSON list. Equality and hashing are delegated
 * to that list, so two requests match only with equal entries in the same order.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * Request to delete a list of favorites ids
 */
internal class DeleteFavoriteIdsRequestWsModel(@SerializedName(value = "favoriteIds") private val favoriteIds: List<DeleteFavoriteIdWsModel>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteFavoriteIdsRequestWsModel) return false

        if (favoriteIds != other.favoriteIds) return false

        return true
    }

    override fun hashCode(): Int {
        return favoriteIds.hashCode()
    }

    override fun toString(): String {
        return "DeleteFavoriteIdsRequestWsModel(favoriteIds=$favoriteIds)"
    }

}
