/*
 * Declares blocking reads and writes for the request configuration record and for web service
 * results, where the latest result is looked up by service id.
 */
package com.dalrera.android.services.core.database;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.WsResultId;

public interface RequestDao {

    WsResult getLatestResult(WsResultId service);

    RequestConfiguration getRequestConfiguration();

    void saveRequestConfiguration(RequestConfiguration requestConfiguration);

    void saveResult(WsResult result);
}
