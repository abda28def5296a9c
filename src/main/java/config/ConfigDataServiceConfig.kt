/*
 * Holds the endpoint and app config version for the config data service.
 */
package config

data class ConfigDataServiceConfig(
    val endpointConfig: String,
    val appConfigVersion: String
)
