/*
 * Empty marker shared by reflected members and type parameters, and returned by
 * ReflectedType.getClassifier.
 */
package app.core.reflect;

public interface Classifier {
}
