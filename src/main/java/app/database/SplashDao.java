package app.database;

import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel;
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SplashDao {
    /**
     * Every method suspends through its trailing Continuation. The two insert methods resume with
     * a Long, the others with Unit or the settings model.
     */
    Object insertSettings(SplashSettingsWsModel settings, Continuation<? super Long> continuation);

    Object updateSettingsDetails(int id, int device, String version, String value, Continuation<? super Integer> continuation);

    Object deleteSettingsById(int id, Continuation<? super Unit> continuation);

    Object deleteAllSettings(Continuation<? super Unit> continuation);

    Object getSettings(Continuation<? super SplashSettingsWsModel> continuation);

    Object insertPicture(SplashPictureWsModel picture, Continuation<? super Long> continuation);

    Object deletePictures(Continuation<? super Unit> continuation);
}
