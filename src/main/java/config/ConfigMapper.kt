/*
 * Converts web-service config models into internal ones, mapping each authorized and blocked
 * operator entry to its operator and types.
 */
package config

import com.dalrera.android.tv.config.model.internal.OperatorConfig
import com.dalrera.android.tv.config.model.internal.ServiceConfig
import com.dalrera.android.tv.config.ws.model.OperatorConfigWsModel
import com.dalrera.android.tv.config.ws.model.ServiceConfigWsModel

internal fun OperatorConfigWsModel.toOperatorConfig() = OperatorConfig(
    operator = operator,
    types = types
)

internal fun ServiceConfigWsModel.toServiceConfig() = ServiceConfig(
    authorized = access.authorized.map { it.toOperatorConfig() },
    blocked = access.blocked.map { it.toOperatorConfig() }
)
