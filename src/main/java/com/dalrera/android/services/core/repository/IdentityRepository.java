/*
 * Stores identities in the Room database and exposes them synchronously and as LiveData.
 * setIdentities hands work to the disk executor, which replaces the rows inside one transaction
 * and compares the before and after snapshots to decide whether to call the listener. Reads go
 * either straight to the DAO or through getDatabaseSource, which first waits for the database
 * LiveData and then follows the DAO's live query. getIdentitiesLiveData turns each list from that
 * source into JSON on the disk executor.
 */
package com.dalrera.android.services.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.init.InitAppMapper;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.database.ConfigurationDao;
import com.dalrera.android.services.core.internal.data.WsIdentity;
import com.dalrera.android.services.core.internal.data.db.IdentityEntity;
import com.google.gson.GsonBuilder;

import identity.IdentityChangeListener;

import app.config2.IdentityStore;

import app.client.ClientConfig;

import java.util.ArrayList;
import java.util.List;

public class IdentityRepository implements IdentityStore {

    private static final Logger LOG = LoggerFactory.getLogger(IdentityRepository.class);

    public final ClientConfig settings;
    public final ServicesRepositoryInjector provider;

    public IdentityChangeListener listener;

    public IdentityRepository(ClientConfig settings, ServicesRepositoryInjector provider) {
        this.settings = settings;
        this.provider = provider;
    }

    /**
     * True only when the array is non-null, non-empty and its first element is non-null. For
     * example, setIdentities() gives an empty array, and setIdentities((Identity) null) gives a
     * one-element array holding null; both count as no identities.
     */
    private boolean hasIdentities(Identity... identities) {
        return identities != null && identities.length > 0 && identities[0] != null;
    }

    /**
     * Wraps each Identity in a WsIdentity and serialises the list with a default Gson instance. A
     * null result becomes an empty string, so callers always receive a non-null String.
     */
    private static String toJson(@NonNull List<Identity> identities) {
        List<WsIdentity> list = new ArrayList<>();
        for (Identity identity : identities) {
            list.add(new WsIdentity(identity));
        }
        String identitiesJson = new GsonBuilder().create().toJson(list);

        if (identitiesJson == null) identitiesJson = "";
        return identitiesJson;
    }

    /**
     * Null emissions are skipped, so the mediator keeps its last list instead of being reset to
     * null.
     */
    private static void setIfNotNull(@NonNull MediatorLiveData<List<Identity>> result, @Nullable List<Identity> identities) {
        if (identities != null) {
            result.setValue(identities);
        }
    }

    /**
     * A null database leaves the wait in place. The first non-null database removes the database
     * source, so later emissions cannot attach a second DAO source. From then on, the mediator
     * follows the DAO's live identity query.
     */
    private static void observeDatabase(@NonNull MediatorLiveData<List<Identity>> result, @NonNull LiveData<SunDatabase> data, @Nullable SunDatabase db) {
        if (db != null) {
            result.removeSource(data);
            result.addSource(db.getRealtimeTagDao().getIdentitiesLive(), identities -> IdentityRepository.setIfNotNull(result, (List<Identity>) identities));
        }
    }

    private static void postJson(@NonNull MediatorLiveData<String> data, @NonNull List<Identity> identities) {
        data.postValue(toJson(identities));
    }

    /**
     * Null lists are ignored. Serialisation runs on the disk executor, and because that thread is
     * not the main thread, postValue is used rather than setValue.
     */
    private void postIdentities(@NonNull MediatorLiveData<String> data, @Nullable List<Identity> identities) {
        if (identities != null) {
            settings.appExecutors.getDiskIO().execute(() -> postJson(data, identities));
        }
    }

    private void insertIdentities(SunDatabase db, Identity[] identities) {
        applyIdentities(db.getRealtimeTagDao(), identities);
    }

    /**
     * Runs on the disk executor. getDatabase may first open the database, or recreate it after a
     * failed open.
     */
    private void saveIdentities(Identity[] identities) {
        SunDatabase db = provider.getDatabaseProvider().getDatabase();

        try {
            // The delete and the insert share one transaction, so a failure rolls both back and
            // leaves the old rows. The exception is logged.
            db.runInTransaction(() -> insertIdentities(db, identities));
        } catch (Exception e) {
            LOG.error("Failed to save identities", e);
        }
    }

    /**
     * Takes snapshots of the rows before and after the change, so the listener fires only when
     * IdentityEntity.areListEquals finds them different. The delete runs regardless of
     * hasIdentities, so an empty or null array only deletes.
     */
    private void applyIdentities(ConfigurationDao configurationDao, Identity... identities) {
        List<IdentityEntity> old = configurationDao.getConfigurations();

        configurationDao.deleteConfiguration(1);

        if (hasIdentities(identities)) {
            configurationDao.insertIdentities(InitAppMapper.toIdentityEntities(identities));
        }

        List<IdentityEntity> newList = configurationDao.getConfigurations();
        // The listener is null-checked because setListener may never have been called.
        if (!IdentityEntity.areListEquals(newList, old) && listener != null) {
            listener.onIdentitiesChanged();
        }
    }

    @NonNull
    @Override
    public List<Identity> getIdentities() {
        // Blocking read on the caller's thread. The database open, if one is still needed, also
        // happens here.
        SunDatabase db = provider.getDatabaseProvider().getDatabase();

        return db.getRealtimeTagDao().getAllIdentities();
    }

    @Override
    public void setIdentities(@Nullable Identity... identities) {
        // Returns at once and saves later on the disk executor, so a getIdentities call made
        // straight afterwards may still return the old rows.
        settings.appExecutors.getDiskIO().execute(() -> saveIdentities(identities));
    }

    @Override
    public LiveData<String> getIdentitiesLiveData() {
        // Each call builds a new mediator and a new database source, so every caller gets its own
        // observation chain. A MediatorLiveData only forwards values while it has an active
        // observer.
        MediatorLiveData<String> result = new MediatorLiveData<>();
        result.addSource(getDatabaseSource(),
                list -> postIdentities(
                        result,
                        list
                )
        );
        return result;
    }

    public LiveData<List<Identity>> getDatabaseSource() {
        MediatorLiveData<List<Identity>> mediatorLiveData = new MediatorLiveData<>();
        LiveData<SunDatabase> innerSource = provider.getDatabaseProvider().getDatabaseLiveData();
        mediatorLiveData.addSource(innerSource, data -> observeDatabase(mediatorLiveData, innerSource, data));

        return mediatorLiveData;
    }

    public void setListener(IdentityChangeListener listener) {
        this.listener = listener;
    }
}
