/*
 * Suspending fetch of one profile by id, with the result wrapped in DataResult.
 */
package app.repository;

import com.dalrera.android.services.common.api.data.DataResult;
import kotlin.coroutines.Continuation;

public interface ProfileApi {
    Object getProfile(String profileId, Continuation<? super DataResult<String>> continuation);
}
