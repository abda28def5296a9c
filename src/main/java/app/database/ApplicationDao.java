/*
 * Suspending access to stored ApplicationWsModel rows: a bulk insert, a Flow of the rows in
 * display order, and a bulk delete.
 */
package app.database;

import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface ApplicationDao {
    Object insertAll(List<ApplicationWsModel> applications, Continuation<? super Unit> continuation);

    Flow<List<ApplicationWsModel>> getOrderedApplications();

    Object deleteAll(Continuation<? super Unit> continuation);
}
