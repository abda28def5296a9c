/*
 * Blocking access to MoreInfoDataEntity rows: clear all, look up by device and type, count, and
 * bulk insert.
 */
package app.database;

import com.dalrera.android.services.core.sfr.database.MoreInfoDataEntity;

import java.util.List;

public interface MoreInfoDao {
    void deleteAll();

    List<MoreInfoDataEntity> getByDeviceAndType(String device, String type);

    int count();

    void insertAll(List<MoreInfoDataEntity> moreInfos);
}
