package app.webservice

/**
 * Which environment of a back end the services call; the app calls production.
 */
enum class WebServiceFlavor {
    PROD
}
