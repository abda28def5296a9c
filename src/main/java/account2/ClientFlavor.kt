package account2

/**
 * Kind of customer account the profile service reports: a VINCI account or a legacy one.
 */
enum class ClientFlavor {
    VINCI,
    LEGACY
}
