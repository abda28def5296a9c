/*
 * Abstract BaseDao subclass whose only added member returns the shared immutable empty list.
 */
package app.accounts.db;

import java.util.Collections;
import java.util.List;

public abstract class NoOpDao extends BaseDao {

    public static List noOp() {
        return Collections.emptyList();
    }
}
