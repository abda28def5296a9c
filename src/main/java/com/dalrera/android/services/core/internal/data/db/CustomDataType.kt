/*
 * Tags the kind of value a CustomData row holds.
 */
package com.dalrera.android.services.core.internal.data.db

enum class CustomDataType {
    CUSTOM_DATA_STRING,
    CUSTOM_DATA_DOUBLE,

    CUSTOM_DATA_UNKNOWN
}
