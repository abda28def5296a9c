package app.repository;

import kotlin.coroutines.Continuation;

public interface PagedContentApi {
    Object clearPagedResults(Continuation continuation);

    Object getPagedCount(String key, int size, Continuation continuation);

    Object getPagedPage(int page, Continuation continuation);

    Object getPagedResults(String key, int offset, int limit, boolean force, Continuation continuation);

    Object getPagedTitle(String key, Continuation continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class PagedContentApiDefaults {
        /**
         * force is parameter 3, so mask bit 8 marks it omitted. Unlike most defaults here, an
         * omitted force becomes true, not false.
         */
        public static Object getPagedResultsDefault(PagedContentApi api, String key, int offset, int limit, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPagedResults");
            }
            if (((mask & 8) != 0)) {
                force = true;
            }
            Object result = api.getPagedResults(key, offset, limit, force, continuation);
            return result;
        }
    }
}
