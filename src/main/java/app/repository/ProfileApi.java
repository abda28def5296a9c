package app.repository;

import kotlin.coroutines.Continuation;

public interface ProfileApi {
    /**
     * Suspends and resumes the continuation with the profile for the given id.
     */
    Object getProfile(String profileId, Continuation continuation);
}
