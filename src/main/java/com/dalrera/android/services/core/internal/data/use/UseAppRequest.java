/*
 * Holds the device and application pair that forms a request body. Gson writes only the two
 * @Expose fields, under the keys "device" and "application". The constructor sets both fields
 * once, and nothing changes them afterwards.
 */
package com.dalrera.android.services.core.internal.data.use;

import androidx.annotation.NonNull;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UseAppRequest {

    @SerializedName(value = "device")
    @Expose
    private final Device device;

    @SerializedName(value = "application")
    @Expose
    private final Application application;

    public UseAppRequest(
            @NonNull Device device,
            @NonNull Application application
    ) {
        this.device = device;
        this.application = application;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    @NonNull
    public Device getDevice() {
        return device;
    }

    @Override
    @NonNull
    public String toString() {
        // Returns an empty string rather than the field values, so logging this object shows
        // neither the device nor the application.
        return "";
    }
}
