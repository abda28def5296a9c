package app.repository;

import app.config2.ReportListener;

import jq.z_2;

import coroutines.Continuation;

public interface AccountApi {
    Object deleteAccount(Continuation continuation);

    ReportListener getAccountPreferences();

    Object getAccountStatus(Continuation continuation);

    /**
     * This and getAccountPreferences return directly; every other member suspends.
     */
    z_2 observeAccount(boolean force);

    Object resetAccount(Continuation continuation);

    Object syncAccount(Continuation continuation);
}
