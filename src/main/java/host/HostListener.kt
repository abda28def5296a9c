package host

/**
 * What the zapping list asks of the activity hosting it: to open the management of the favourite
 * channels.
 */
interface HostListener {
    fun onManageFavoriteChannels()
}
