/*
 * Room row describing one line owned by a login, with mostly nullable attributes. Several rows may
 * share a login, since the generated id is the key.
 */
package app.store.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each listed column gets its own single-column index, so filters on any one of them can use an
 * index, at the cost of extra work on every insert.
 */
@Entity(
    tableName = "lines",
    indices = [Index("login"),
        Index("status"),
        Index("infrastructure"),
        Index("offerType"),
        Index("activationDate"),
        Index("type"),
        Index("msisdn")]
)
/**
 * login and npvr are the only non-null fields, and npvr defaults to false rather than null. type,
 * operator, status and tv have no defaults, so callers must pass them, even as null.
 */
data class VinciLineEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,

    val login: String,
    val type: String?,
    val operator: String?,                  // optional
    val status: String?,
    val tv: Boolean?,                       // optional
    val pseudo: String? = null,             // optional
    val siebelId: String? = null,           // optional
    val activationDate: Long? = null,       // optional
    val originalSiebelId: String? = null,   // optional
    val procableId: String? = null,         // optional
    val infrastructure: String? = null,     // optional
    val offerType: String? = null,          // optional
    val loginRadius: String? = null,        // optional
    val idur: String? = null,               // optional
    val zipCode: String? = null,            // optional
    val maxAllowedTvApps: Int? = null,      // optional
    val maxAllowedMainTvApps: Int? = null,  // optional
    val npvr: Boolean = false,              // default false
    val msisdn: String? = null,             // optional
    val ottId: String? = null,              // optional
    val omtId: String? = null,              // optional
    val nextTvId: String? = null            // optional
)
