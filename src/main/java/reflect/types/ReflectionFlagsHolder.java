/*
 * Flagged contract whose flags are exposed as a single int.
 */
package reflect.types;

import model.Flagged;

public interface ReflectionFlagsHolder extends Flagged {

    int getFlags();
}
