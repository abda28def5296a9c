/*
 * Declares lookups of one setting value and clearing all settings.
 */
package app.data;

import kotlin.coroutines.Continuation;

public interface SettingDao extends BaseDao {
   Object getValue(String key, Continuation $completion);

   Object deleteAll(Continuation $completion);
}
