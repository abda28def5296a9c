package ads

/** The kind of ad request, sent to the ad server as the request's type. */
enum class AdRequestConfig(val type: String) {
    STANDARD("standard")
}
