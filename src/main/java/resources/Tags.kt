package resources

/** The keys under which the app's screens report their actions and errors. */
object Tags {
    /** The store review (in-app review or the store's page) proposed by the satisfaction survey. */
    const val REVIEW = "review"
}
