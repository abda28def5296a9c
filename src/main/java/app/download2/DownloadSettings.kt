/*
 * Holds the download connection policy, a user agent and the table names for actions, tracked
 * actions and downloads.
 */
package app.download2

import app.download.DownloadRestrictions

class DownloadSettings {

    var connectionPolicy: DownloadRestrictions = DownloadRestrictions(false)
   /**
    * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
    */
   lateinit var userAgent: String

    internal val actionsTableName = "actions"

    internal val trackedActionsTableName = "tracked_actions"

    internal val downloadsTableName = "downloads"

}
