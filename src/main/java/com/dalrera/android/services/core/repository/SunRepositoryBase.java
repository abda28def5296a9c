/*
 * Stores the client configuration privately and exposes the services repository injector as a
 * public final field for code built on this class.
 */
package com.dalrera.android.services.core.repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.client.ClientConfig;

public class SunRepositoryBase {
    private static final Logger LOG = LoggerFactory.getLogger(SunRepositoryBase.class);

    private final ClientConfig settings;
    public final ServicesRepositoryInjector provider;

    public SunRepositoryBase(ClientConfig settings, ServicesRepositoryInjector provider) {
        this.settings = settings;
        this.provider = provider;
    }
}
