package app.update

/**
 * Where a Play in-app update stands: nothing going on, downloading (bytes so far of the total),
 * or downloaded and waiting to be installed by the user.
 */
sealed interface InstallStateData {
    data object Idle : InstallStateData
    data class GoogleUpdateDownloading(val bytesDownloaded: Long, val totalBytes: Long) : InstallStateData
    data object InstallError : InstallStateData
}
