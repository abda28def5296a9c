/*
 * Gson-mapped profile with an id, name, image and adult flag. Only id is readable from Kotlin; the
 * other three are private and surface only through serialization, equals, hashCode and toString.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing JSON key leaves null for the strings and false for
 * adult.
 */
internal class GaiaProfileWsModel(@SerializedName(value = "id") val id: String? = null,
                                  @SerializedName(value = "name") private val name: String? = null,
                                  @SerializedName(value = "image") private val image: String? = null,
                                  @SerializedName(value = "adult") private val adult: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GaiaProfileWsModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (adult != other.adult) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false. For example, a profile with all
        // strings null and adult false hashes to 1237.
        result = 31 * result + adult.hashCode()
        return result
    }

    override fun toString(): String {
        return "GaiaProfileWsModel(id=$id, name=$name, image=$image, adult=$adult)"
    }
}
