package app.database;

import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel;
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SplashDao {
    /**
     * Every method suspends through its trailing Continuation. updateSettingsDetails resumes with
     * the number of stored pictures matching its arguments, getSettings with the settings model,
     * the others with Unit.
     */
    Object insertSettings(SplashSettingsWsModel settings, Continuation<? super Unit> continuation);

    Object updateSettingsDetails(int id, int device, String version, String value, Continuation<? super Integer> continuation);

    Object deleteSettingsById(int id, Continuation<? super Unit> continuation);

    Object deleteAllSettings(Continuation<? super Unit> continuation);

    Object getSettings(Continuation<? super SplashSettingsWsModel> continuation);

    Object insertPicture(SplashPictureWsModel picture, Continuation<? super Unit> continuation);

    Object deletePictures(Continuation<? super Unit> continuation);
}
