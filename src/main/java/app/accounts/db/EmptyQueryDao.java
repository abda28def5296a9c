/*
 * Abstract EntityInserter whose only added member returns the shared immutable empty list.
 */
package app.accounts.db;

import java.util.Collections;
import java.util.List;

public abstract class EmptyQueryDao implements EntityInserter {

    public static List emptyQuery() {
        return Collections.emptyList();
    }
}
