package com.dalrera.android.services.core.internal.data.use;

import androidx.annotation.NonNull;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;

import json.ModelField;
import json.JsonName;

/**
 * Body pairing the device with the application; each field is written under the JSON name given by
 * its annotation, and neither may be null.
 */
public class UseAppRequest {

    @JsonName(value = "device")
    @ModelField
    private final Device device;

    @JsonName(value = "application")
    @ModelField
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
        return "";
    }
}
