package api

import android.net.Uri
import com.dalrera.android.services.core.sfr.model.Application
import kotlinx.coroutines.flow.Flow

/**
 * The other applications of the operator ("more apps") cached from the CDN, and the address of
 * the files it serves.
 */
interface ApplicationSource {
    suspend fun loadApplications(baseUrl: String, folder: String, fileName: String): Uri?

    fun observeCdnDatabase(): Flow<List<Application>>
}
