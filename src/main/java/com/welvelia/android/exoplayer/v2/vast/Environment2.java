/*
 * Names three environments; LEGACY_PROD carries the Legacy annotation.
 */
package com.welvelia.android.exoplayer.v2.vast;

import annotations.Legacy;

public enum Environment2 {
    @Legacy
    LEGACY_PROD,
    PROD,
    PREPROD
}
