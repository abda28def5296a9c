/*
 * Contract for storing, removing and listing LicenseCacheEntry records.
 */
package licence.store;

import java.util.List;

public interface LicenceKeyDao {
    void insert(LicenseCacheEntry entry);

    void delete(LicenseCacheEntry entry);

    List<LicenseCacheEntry> getAll();
}
