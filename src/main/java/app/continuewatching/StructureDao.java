package app.continuewatching;

import gm.d_2;

public interface StructureDao extends BatchExecutor {
    Object deleteAll(d_2 continuation);

    /**
     * Removes rows whose expiration_date is strictly below now.
     */
    Object deleteExpired(long now, d_2 continuation);

    Object findValidById(String id, long now, d_2 continuation);
}
