/*
 * Pairs a server timestamp with the device clock reading taken when the object was built, stored
 * as the Room columns server_timestamp and device_timestamp.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.date.DateUtils;

public class ServerResponse {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerResponse.class);

    @ColumnInfo(name = "server_timestamp")
    public long serverTimestamp = 0L;

    @ColumnInfo(name = "device_timestamp")
    public long deviceTimestamp = 0L;

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    public ServerResponse() {}

    public ServerResponse(@Nullable String formattedServerTimestamp) {
        // The clock is read once, so in the fallback case both fields hold exactly the same value;
        // a second call could differ by a few milliseconds.
        long defaultTimestamp = System.currentTimeMillis();
        // Only a parsed result of exactly 0 triggers the fallback below; any other value, even a
        // negative one, is kept as the server time.
        this.serverTimestamp = DateUtils.parseCompactUtc(formattedServerTimestamp);
        if (this.serverTimestamp == 0L) {
            // No usable server timestamp: fall back to the device time
            this.serverTimestamp = defaultTimestamp;
        }
        // Set in every case, so after the fallback the difference between the two fields is 0.
        this.deviceTimestamp = defaultTimestamp;
    }
}
