/*
 * Converts a boolean to and from an int column value: true is stored as 1, false as 0, and only 1
 * reads back as true.
 */
package com.dalrera.android.tv.record.database.converter;

import kotlin.NoWhenBranchMatchedException;

public final class BooleanConverter {

    public final boolean toBoolean(int value) {
        return value == 1;
    }

    public final int toInt(boolean value) {
        if (value) {
            return 1;
        }
        if (value) {
            throw new NoWhenBranchMatchedException();
        }
        return 0;
    }
}
