package app.welbevia.dao;

import app.welbevia.model.PrivacyNotice;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import java.util.List;

/**
 * Each method takes a Continuation and returns Object; the implementation hands the work and the
 * continuation to CoroutinesRoom.execute. getById yields null when no row has the id, and
 * setClosedForever or setClosedByUser on an unknown id changes nothing.
 */
public interface InAppMessageDao {


    /**
     * Inserts privacy notice data into the in_app_msg_display table
     * If row already in table, will be overwritten with new values
     *
     * @param privacyNotice in-app message object
     * @return id
     */
    Object insert(PrivacyNotice privacyNotice, Continuation<? super Long> continuation);

    /**
     * Gets a privacy notice by given id
     *
     * @param id unique id
     * @return PrivacyNotice
     */
    Object getById(String id, Continuation<? super PrivacyNotice> continuation);

    /**
     * Gets all rows in the in_app_msg_display table
     *
     * @return a list of Privacy Notice
     */
    Object getAll(Continuation<? super List<PrivacyNotice>> continuation);

    /**
     * Deletes privacy notices by given ids
     *
     * @param list ids
     */
    Object deleteByIds(List<String> list, Continuation<? super Unit> continuation);

    /**
     * Deletes all privacy notices
     */
    Object deleteAll(Continuation<? super Unit> continuation);

    /**
     * Helper function to set closedForever = true
     *
     * @param id id/unique key
     */
    Object setClosedForever(String id, Continuation<? super Unit> continuation);

    /**
     * Helper function to set closedByUser = true
     *
     * @param id id/unique key
     */
    Object setClosedByUser(String id, Continuation<? super Unit> continuation);

}
