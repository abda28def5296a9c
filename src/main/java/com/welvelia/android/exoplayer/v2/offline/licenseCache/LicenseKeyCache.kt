package com.welvelia.android.exoplayer.v2.offline.licenseCache

import android.content.Context
import android.net.Uri
import app.executor.AppExecutors
import licence.store.LicenceKeyDao
import licence.store.LicenseCache
import licence.store.LicenseCacheEntry
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * handle licence cache which allows restoring licences from database
 * Licenses are stored in a local database to be reloaded later
 * Licenses are stored asynchronously
 */
class LicenseKeyCache(private val context: Context, private val appExecutors: AppExecutors) {

  private val licenses = HashMap<String, LicenseCache>()
  private val dao: LicenceKeyDao by lazy { createDao(this) }


  companion object {
    private val LOGGER: Logger = LoggerFactory.getLogger(LicenseKeyCache::class.java)

    /**
     * Create dao from local database
     * @param cache : LicenseKeyCache instance to access application context
     * @return LicenceKeyDao : the DAO to access database
     */
    private fun createDao(cache: LicenseKeyCache): LicenceKeyDao {
      return (LicenseKeySetDatabase.get(cache.context) as LicenseKeySetDatabase).licenseKeySetDao()
    }

    /**
     * insert a license to the database from the executor thread
     * @param cache : LicenseKeyCache instance to access DAO
     * @param license : the LicenseCache to insert
     */
    private fun insertLicenseAsync(cache: LicenseKeyCache, license: LicenseCache) {
      cache.insertLicense(license)
    }
  }


  /**
   * remove license for mediaStreamUri from HashMap
   * @param mediaStreamUri : Uri identifying the media stream
   */
  fun remove(mediaStreamUri: Uri) {
    // Only the in-memory entry goes. The database row stays and returns on the next restore unless
    // it has expired.
    licenses.remove(mediaStreamUri.toString())
  }


  /**
   * get requested LicenseCache if not expired. Returns null if requested key is not found or expired
   * @param mediaStreamUri : Uri identifying the media stream
   * @return LicenseCache
   */
  fun get(mediaStreamUri: Uri): LicenseCache? {
    val licenseCache = licenses.get(mediaStreamUri.toString())
    // Validity is an absolute epoch time, so a license expiring exactly now counts as expired.
    if (licenseCache == null || licenseCache.licenseValidityMillis <= System.currentTimeMillis()) {
      // no valid license found, return null
      return null
    }

    return licenseCache
  }


  /**
   * store a LicenseCache in HashMap and in local database asynchronously
   * @param licenseCache : the LicenseCache to insert
   */
  fun put(licenseCache: LicenseCache) {
    // The map is updated before the disk write, so get sees the license at once. A later put for
    // the same URI replaces it.
    licenses.put(licenseCache.mediaStreamUri.toString(), licenseCache)
    appExecutors.diskIO.execute {
      insertLicenseAsync(this, licenseCache)
    }
  }


  /**
   * insert a license to the database
   * @param licenseCache : the LicenseCache to insert
   */
  private fun insertLicense(licenseCache: LicenseCache) {
    dao.insert(LicenseCacheEntry(licenseCache))
  }


  /**
   * restore licenses from local database. Remove expired licenses from database
   */
  fun restore() {
    licenses.clear()
    // The DAO runs on the calling thread, and Room rejects main-thread queries by default.
    val dbLicences = dao.getAll()
    for (entry in dbLicences) {
      if (entry.licenseValidityMillis <= System.currentTimeMillis()) {
        // delete expired license
        dao.delete(entry)
      }
      else {
        // store valid license in memory
        licenses.put(entry.id, entry.toLicenseCache())
      }
    }
  }
}
