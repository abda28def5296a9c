package com.dalrera.android.services.core.database;

import androidx.lifecycle.LiveData;

import com.dalrera.android.services.common.api.data.Configuration;
import com.dalrera.android.services.core.internal.data.Polls;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;
import com.dalrera.android.services.core.internal.data.db.StatusEntity;

/**
 * Data access for what the init call stored: the response (server time and polls), the status
 * asked of the app and the remote configuration entries.
 */
public interface InitAppDao {

    void deleteResponses();

    void deleteConfigurations();

    void insertResponse(WsInitApp.Response response);

    /**
     * A null status clears the stored one.
     */
    void insertStatus(StatusEntity status);

    void insertConfigurations(Configuration.ConfigurationEntry... entries);

    StatusEntity getCurrent();

    LiveData<StatusEntity> getStatusLive();

    LiveData<Polls> getPollsLive();

    ServerResponse getServerResponse();

    /**
     * Value of a configuration key, whatever its group; null when absent.
     */
    String get(String key);

    LiveData<String> getValueLive(String key);
}
