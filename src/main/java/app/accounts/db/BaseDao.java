/*
 * Abstract base that adds nothing to EntityInserter; subclasses must still supply insertAll.
 */
package app.accounts.db;

public abstract class BaseDao implements EntityInserter {
}
