package app.database;

/**
 * Data access for the cached tutorial pages (implemented by TutorialDao2).
 */
public interface TutorialDao {
}
