/*
 * Gson-serialized pair of product id and universe that identifies one favorite to delete. It is
 * compared and hashed by both fields.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * The fields are private with no getters, so their values are only visible through serialization,
 * equals and toString. Both default to empty strings.
 */
internal class DeleteFavoriteIdWsModel(@SerializedName(value = "productId") private val productId: String = "",
                                       @SerializedName(value = "universe") private val universe: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteFavoriteIdWsModel) return false

        if (productId != other.productId) return false
        if (universe != other.universe) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + universe.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeleteFavoriteIdWsModel(productId=$productId, universe=$universe)"
    }
}
