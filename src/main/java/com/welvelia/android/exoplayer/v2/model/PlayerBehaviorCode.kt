/*
 * Player behavior error codes, each about a manifest check and each carrying a camelCase string
 * value.
 */
package com.welvelia.android.exoplayer.v2.model

enum class PlayerBehaviorCode(val value : String) {
    ERROR_MANIFEST_WITHOUT_FRAGMENT ("manifestWithoutFragment"),
    ERROR_MANIFEST_SAME_BYTE_LOADED_COUNT ("manifestSameByteLoadedCount"),
    ERROR_MANIFEST_SAME_PUBLISHING_COUNT ("manifestSamePublishingTimeCount")
}
