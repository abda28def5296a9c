/*
 * Opens the app's Room database lazily, once, and hands it out directly or through LiveData.
 * Unless offline mode is set, the database is built with an SQLCipher helper factory keyed by
 * getPassword. A writable open is then forced, and if it fails the file is deleted and the open
 * retried once. getDatabaseLiveData posts the database from the disk executor on first use; later
 * calls return the same LiveData.
 */
package com.dalrera.android.services.core.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dalrera.android.services.core.database.SunDatabase;

import com.dalrera.android.services.core.internal.CoreHiddenValues;

import app.client.ClientConfig;

import net.zetetic.database.sqlcipher.SupportOpenHelperFactory;

import app.crypto2.AppContainer;

public class SunDatabaseProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SunDatabaseProvider.class);

    public final ClientConfig settings;
    private SunDatabase database;
    private MutableLiveData<SunDatabase> liveDatabase;

    public SunDatabaseProvider(ClientConfig settings) {
        this.settings = settings;
    }

    /**
     * The retry flag caps recursion at one extra attempt: the first failure calls
     * openDatabase(false), and a second failure rethrows.
     */
    private synchronized void openDatabase(boolean retry) {
        if (database == null) {
            SupportOpenHelperFactory factory = null;
            if (!settings.offlineMode) {
                System.loadLibrary("sqlcipher");
                factory = new DatabaseOpenHelperFactory(settings).createOpenHelperFactory(getPassword());
            }
            database = SunDatabase.build(settings.context, factory, false);
            try {
                // Room opens lazily, so this call makes any open failure, such as a wrong key or a
                // damaged file, happen inside this try.
                database.getOpenHelper().getWritableDatabase();
            }
            catch (Throwable ue) {
                // The database could not be opened: delete its file and try once more
                AppContainer.deleteDatabase(settings.context, "sun-sr.db");
                database = null;
                if(retry) {
                    openDatabase(false);
                }
                else {
                    // With retry false, the error reaches getDatabase's caller and database stays
                    // null.
                    throw ue;
                }
            }
        }
    }

    private void postDatabase() {
        SunDatabase database = getDatabase();
        liveDatabase.postValue(database);
    }

    public synchronized SunDatabase getDatabase() {
        openDatabase(true);
        return database;
    }

    public LiveData<SunDatabase> getDatabaseLiveData() {
        // The LiveData is created once. The first call schedules postDatabase, so observers see a
        // value only after the open on the disk executor finishes.
        if(liveDatabase == null) {
            liveDatabase = new MutableLiveData<SunDatabase>();
            settings.appExecutors.getDiskIO().execute(this::postDatabase);
        }
        return liveDatabase;
    }

    public char[] getPassword() {
        // retryOnFailure chooses between a password read from AppContainer storage and a value
        // from CoreHiddenValues.
        return settings.retryOnFailure ? AppContainer.getStoredPassword(settings.context, "services.core", "db_pw") : CoreHiddenValues.chars(settings.context, "ConsentsUiState", 4);
    }

}
