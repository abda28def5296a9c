/*
 * Declares the storage contract for push configurations and identities. Configurations can be
 * inserted, deleted by integer id, listed, fetched by alias or watched as LiveData, and counted
 * against an enabled flag. Identities can be inserted several at a time, listed, watched, and
 * given a new status by value.
 */
package com.dalrera.android.services.core.database;

import androidx.lifecycle.LiveData;

import com.dalrera.android.services.common.api.data.PushConfiguration;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.IdentityEntity;

import java.util.List;

/**
 * Data access for stored push configurations and identities.
 */
public interface ConfigurationDao {

    void insertConfiguration(DbPushConfiguration config);

    void deleteConfiguration(int id);

    void insertIdentities(IdentityEntity... identity);

    List getAllIdentities();

    LiveData getIdentitiesLive();

    List getConfigurations();

    DbPushConfiguration getConfiguration(String configAlias);

    LiveData<PushConfiguration> getConfigurationLive(String configAlias);

    int countConfigurations(Boolean enabled);

    int updateIdentity(String identityValue, long status);
}
