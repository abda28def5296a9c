/*
 * Turns the init-app response model into the records the app stores: server response with polls,
 * an optional status, a success result and a flat list of configuration entries.
 * buildConfigurationEntries computes one seed per device from the device id and package name. It
 * passes that seed to classifyGroup for each configuration, drops ignored groups, reports enabled
 * or misconfigured groups as events, and flattens the kept ones. No state is kept between calls.
 */
package app.init

import android.content.Context
import app.config2.ReportListener
import app.crypto2.DeviceInfo2
import app.servicescore.StringResources
import com.dalrera.android.services.common.api.data.Configuration
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Identity
import com.dalrera.android.services.common.api.data.StatusAction
import com.dalrera.android.services.core.internal.data.Polls
import com.dalrera.android.services.core.internal.data.ServerResponse
import com.dalrera.android.services.core.internal.data.WsInitApp
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.db.IdentityEntity
import com.dalrera.android.services.core.internal.data.db.StatusEntity
import com.dalrera.android.services.core.internal.data.init.ConfigurationWsModel
import com.dalrera.android.services.core.internal.data.init.InitAppResponseWsModel
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse
import org.slf4j.LoggerFactory
import kotlin.math.abs

object InitAppMapper {
    @Suppress("unused")
    private val logger = LoggerFactory.getLogger(InitAppMapper::class.java)

    @JvmStatic
    fun toIdentityEntities(identityList: Array<Identity>): Array<IdentityEntity> {
        // Identities with an empty userId are dropped before mapping, so the result can be shorter
        // than the input; an empty array yields an empty array.
        return identityList.filter { it.userId.isNotEmpty() }.map {
            toIdentityEntity(it)
        }.toTypedArray()
    }

    private fun toIdentityEntity(it: Identity) = IdentityEntity(
        category = it.category,
        type = it.type,
        userId = it.userId,
        isNetworkAuthenticated = it.isNetworkAuthenticated,
        userProfile = it.userProfile
    )

    fun toWsInitAppResponse(initAppResponse: InitAppResponseWsModel) : WsInitApp.Response {
        val response = WsInitApp.Response()
        // Only the server timestamp and the polls are carried over.
        response.serverResponse = ServerResponse(initAppResponse.ts)
        // Without polls in the response, response.polls keeps the value that WsInitApp.Response()
        // starts with.
        initAppResponse.polls?.let { polls ->
            response.polls = Polls(
                nps = polls.nps,
                redirectToStore = polls.redirectToStore
            )
        }
        return response
    }

    /**
     * Returns null when the response has no action. Matching is exact and case-sensitive, so
     * "MUST_UPGRADE" gives ACTION_UPGRADE_MODE_MANDATORY. A null name or any unknown one, such as
     * "must_upgrade", falls back to ACTION_OK.
     */
    fun toStatusEntity(initAppResponse: InitAppResponseWsModel): StatusEntity? {
        var statusAction: StatusAction? = null
        initAppResponse.action?.let { action ->

            val actionName = action.action
            statusAction = if (actionName != null) {
                when (actionName) {
                    "SHOULD_UPGRADE" -> StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED
                    "MUST_UPGRADE" -> StatusAction.ACTION_UPGRADE_MODE_MANDATORY
                    "SHOULD_WORK" -> StatusAction.ACTION_SHOULD_WORK
                    "NOT_COMPATIBLE" -> StatusAction.ACTION_NOT_COMPATIBLE
                    else -> StatusAction.ACTION_OK
                }
            } else {
                StatusAction.ACTION_OK
            }
        }
        // Whenever action is non-null the block above has already set statusAction, so the
        // ACTION_OK fallback here only satisfies the nullable var type.
        return initAppResponse.action?.let { action ->
            StatusEntity(
                0,
                statusAction ?: StatusAction.ACTION_OK,
                action.message,
                action.downloadUrl,
                action.count
            )
        }
    }

    /**
     * Like toUpdateAppWsResult, this always marks the call successful and copies the server
     * timestamp; the two differ only in the service id.
     */
    fun toInitAppWsResult(initAppResponse: InitAppResponseWsModel): WsResult {
        return WsResult.Builder(
            service = WsResultId.INIT_APP,
            successful = true
        )
            .withServerTs(initAppResponse.ts)
            .build()
    }

    fun toUpdateAppWsResult(updateAppResponse: UpdateAppResponse): WsResult {
        return WsResult.Builder(
            service = WsResultId.UPDATE_APP,
            successful = true
        )
            .withServerTs(updateAppResponse.ts)
            .build()
    }

    /**
     * Group configurations are filtered and reported as events before being flattened. Enabled
     * groups, groups with errors and plain configurations are kept; only groups outside this
     * device's share are dropped.
     */
    fun buildConfigurationEntries(context: Context, eventRepository: ReportListener, initAppResponse: InitAppResponseWsModel): List<Configuration.ConfigurationEntry> {
        val entries = mutableListOf<Configuration.ConfigurationEntry>()
        val deviceId = DeviceInfo2.getDeviceId(context)
        // The product of two hash codes can overflow Int and go negative; classifyGroup takes abs
        // of it. The seed is the same on every call for the same device and package, so a device
        // keeps its group membership across launches.
        val idRotationSeed = deviceId.hashCode() * context.packageName.hashCode()
        // A response without configurations yields an empty list.
        initAppResponse.configurations?.let { configurationsWsModel ->
            configurationsWsModel.filter { configurationWsModel ->
                when (val groupState = configurationWsModel.classifyGroup(idRotationSeed)) {
                    is GroupState.GroupConfigurationToEnable -> {
                        // The event names the group by its non-empty "group_stat" value when
                        // present, otherwise by the configuration name.
                        val groupName = configurationWsModel.content?.find { it.key == "group_stat" }?.value?.let {
                            if (it.isNotEmpty()) {
                                it
                            } else {
                                null
                            }
                        } ?: configurationWsModel.name
                        eventRepository.onEvent(
                            Event.newBuilder()
                                .type(context.getString(StringResources.group_stat_type))
                                .key(context.getString(StringResources.group_enabled))
                                .value(groupName)
                                .build()
                        )
                        // Returning true keeps the group, so its content becomes entries below.
                        true
                    }
                    is GroupState.GroupConfigurationWithError -> {
                        val groupName = configurationWsModel.content?.find { it.key == "group_stat" }?.value?.let {
                            if (it.isNotEmpty()) {
                                it
                            } else {
                                null
                            }
                        } ?: configurationWsModel.name
                        // The message is appended with no separator, e.g. "group_a" plus
                        // "missing_key_group_shift" gives "group_amissing_key_group_shift".
                        val groupName2 = (groupName + groupState.message)
                        eventRepository.onEvent(
                            Event.newBuilder()
                                .type(context.getString(StringResources.group_stat_type))
                                .key(context.getString(StringResources.group_error))
                                .value(groupName2)
                                .build()
                        )
                        // A misconfigured group is still kept, so its entries are stored despite
                        // the error event.
                        true
                    }
                    is GroupState.GroupConfigurationToIgnore -> false
                    is GroupState.IsNotGroupConfiguration -> true
                }
            }.forEach { configurationWsModel ->
                configurationWsModel.content?.forEach { configurationContentWsModel ->
                    configurationContentWsModel.key?.takeIf { it.isNotEmpty() }?.let { key ->
                        entries.add(
                            Configuration.ConfigurationEntry(
                                group = configurationWsModel.name,
                                key = key,
                                value = configurationContentWsModel.value
                            )
                        )
                    }
                }
            }
        }
        // Entries take the configuration name as group (not the group_stat value), skip null or
        // empty keys, pass values through unchanged and keep the response order.
        return entries
    }


    sealed class GroupState {
        data object IsNotGroupConfiguration : GroupState()
        data object GroupConfigurationToEnable : GroupState()
        data object GroupConfigurationToIgnore : GroupState()
        /**
         * The message is appended to the group name in the group_error event.
         */
        data class GroupConfigurationWithError(val message: String) : GroupState()
    }

    // A "group_" configuration is enabled only for the share of devices whose seed falls inside the configured portion
    fun ConfigurationWsModel.classifyGroup(seed: Int):GroupState = if (this.name.startsWith("group_")) {
        // A missing key and a value that is not an integer both read as null, so "abc" counts as
        // missing.
        val groupTotalSize = this.content?.find { it.key == "group_total_size" }?.value?.toIntOrNull()
        val groupPortionSize = this.content?.find { it.key == "group_portion_size" }?.value?.toIntOrNull()
        val groupShift = this.content?.find { it.key == "group_shift" }?.value?.toIntOrNull()
        // A "group_" name with none of the three keys is treated as a plain configuration and
        // always kept.
        if (groupTotalSize == null && groupPortionSize == null && groupShift == null) {
            GroupState.IsNotGroupConfiguration
        } else if (groupTotalSize != null && groupPortionSize != null && groupShift != null
            && groupTotalSize > 1 && groupPortionSize > 0 && groupShift >= 0) {
            // The window [shift, shift+portion) must fit inside total; e.g. shift 8, portion 3,
            // total 10 gives "error_shift:8+portion:3>10".
            if (groupShift + groupPortionSize > groupTotalSize) {
                GroupState.GroupConfigurationWithError("error_shift:$groupShift+portion:$groupPortionSize>${groupTotalSize}")
            } else if ((((groupTotalSize + abs(seed)) - groupShift) % groupTotalSize) < groupPortionSize) {
                // Enabled when (total + |seed| - shift) mod total < portion. E.g. total 10,
                // portion 3, shift 2: seed 13 gives 21 mod 10 = 1, which is below 3, so the group
                // is enabled. Seed -47 gives 55 mod 10 = 5, so it is ignored. Devices whose |seed|
                // mod 10 is 2, 3 or 4 get the group.
                GroupState.GroupConfigurationToEnable
            } else {
                GroupState.GroupConfigurationToIgnore
            }
        } else {
            // The first failing check in this order names the error, e.g. total 5 with portion
            // absent gives "missing_key_group_portion_size".
            GroupState.GroupConfigurationWithError(if (groupTotalSize == null) "missing_key_group_total_size"
            else if (groupTotalSize <= 1) "group_total_size:$groupTotalSize"
            else if (groupPortionSize == null) "missing_key_group_portion_size"
            else if (groupPortionSize <= 0) "group_portion_size:$groupPortionSize"
            else if (groupShift == null) "missing_key_group_shift"
            else if (groupShift < 0) "group_shift:$groupShift"
            else "other"
            )
        }
    } else {
        // A name without the "group_" prefix is never a group, whatever its content.
        GroupState.IsNotGroupConfiguration
    }
}
