package sh

/**
 * Host of the catalog screen, told which option or store the user picked.
 */
interface AuthentCallback {
    fun onOptionSelected(optionName: String, channelEpgId: String?)

    fun onStoreSelected(storeId: String)
}
