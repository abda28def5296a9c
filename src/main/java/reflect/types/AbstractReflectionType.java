/*
 * Abstract base that declares the Typed interface and has no members of its own.
 */
package reflect.types;

import model.Typed;

public abstract class AbstractReflectionType implements Typed {
}
