/*
 * Declares a suspending lookup of CustomData rows by type, where the Continuation receives the
 * resulting list.
 */
package com.dalrera.android.services.core.database;

import com.dalrera.android.services.core.internal.data.db.CustomDataEntity;
import com.dalrera.android.services.core.internal.data.db.CustomDataType;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface CustomDataDao {

    Object getByType(CustomDataType type, Continuation<? super List<CustomDataEntity>> continuation);
}
