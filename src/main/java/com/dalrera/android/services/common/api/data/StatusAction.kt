package com.dalrera.android.services.common.api.data

/**
 * Action to apply depending on the services status
 */
enum class StatusAction(val value: Int) {
    /**
     * Everything is OK
     */
    ACTION_OK(0),
    /**
     * Services should work
     */
    ACTION_SHOULD_WORK(1),
    /**
     * Upgrading to the newest compatible version is recommended
     */
    ACTION_UPGRADE_MODE_RECOMMENDED(2),
    /**
     * Upgrading to the newest compatible version is mandatory
     */
    ACTION_UPGRADE_MODE_MANDATORY(3),
    /**
     * Current version is not compatible
     */
    ACTION_NOT_COMPATIBLE(4)
}
