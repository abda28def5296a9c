package app.accounts.db;

/**
 * Access to the history of data updates (update_history table).
 */
public interface UpdateHistoryDao extends EntityInserter {
}
