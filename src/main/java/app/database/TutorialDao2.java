/*
 * Sets up Room write operations for the tutorial table: an insert-or-replace adapter over ten
 * columns, a statement that deletes every row, and one that sets image and downloaded for a given
 * tutorial_id. All three are built once against the supplied database and kept in final fields.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.TutorialEntity;

import java.util.Collections;
import java.util.List;

public final class TutorialDao2 implements TutorialDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<TutorialEntity> tutorialInsertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement updateStatement;

    public TutorialDao2(final RoomDatabase roomDatabase) {
        database = roomDatabase;

        tutorialInsertAdapter = new EntityInsertionAdapter<TutorialEntity>(roomDatabase) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final TutorialEntity entity) {
                // Binding always fails with a NullPointerException.
                throw null;
            }

            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, so zero is never stored literally
                // as tutorial_id.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_tutorial` (`tutorial_id`,`display_order`,`image_name`,`image`,`downloaded`,`type`,`language`,`application_version`,`size`,`is_dark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dalrera_core_sfr_tutorial";
                return _query;
            }
        };
        updateStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Three placeholders in order: image, downloaded, then the tutorial_id that
                // selects the row.
                final String _query = "UPDATE dalrera_core_sfr_tutorial SET image=?, downloaded=? WHERE tutorial_id=?";
                return _query;
            }
        };
    }

    /**
     * Empty list: no type converters are required.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
