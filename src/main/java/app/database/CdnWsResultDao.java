package app.database;

/**
 * Data access for the results of the CDN web services (implemented by CdnWsResultDaoImpl).
 */
public interface CdnWsResultDao {
}
