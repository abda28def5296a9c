/*
 * Gson-mapped favorite reference made of a nullable product id, a nullable plurimedia id and a
 * universe, with value equality over all three.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * productId and plurimediaId default to empty strings but are nullable, so an explicit JSON null
 * or a caller can still set them to null. equals treats null and empty as different.
 */
class FavoriteIdWsModel(@SerializedName(value = "productId")
                        val productId: String? = "",
                        @SerializedName(value = "plurimediaId")
                        val plurimediaId: String? = "",
                        @SerializedName(value = "universe")
                        val universe: String = "") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteIdWsModel) return false

        if (productId != other.productId) return false
        if (plurimediaId != other.plurimediaId) return false
        if (universe != other.universe) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id adds 0, and an empty string also hashes to 0, so null and "" give the same
        // hash even though equals tells them apart.
        var result = productId?.hashCode() ?: 0
        result = 31 * result + (plurimediaId?.hashCode() ?: 0)
        result = 31 * result + universe.hashCode()
        return result
    }

    override fun toString(): String = "FavoriteIdWsModel(productId=$productId, plurimediaId=$plurimediaId, universe=$universe)"
}
