package maagic

/** Version of the ad server's request API: V1 (replay query) or V2 (ad tag). */
enum class ApiVersion {
    V1,
    V2
}
