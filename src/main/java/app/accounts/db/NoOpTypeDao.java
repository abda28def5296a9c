/*
 * Abstract BaseDao subclass adding only a static method that returns the shared immutable empty
 * list.
 */
package app.accounts.db;

import java.util.Collections;
import java.util.List;

public abstract class NoOpTypeDao extends BaseDao {

    public static List noOp() {
        return Collections.emptyList();
    }
}
