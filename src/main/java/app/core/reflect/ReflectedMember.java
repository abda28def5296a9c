/*
 * A reflected member that can be compared, hashed and described by its descriptor and signature.
 */
package app.core.reflect;

public interface ReflectedMember extends BaseDao2, AnnotatedReflection, Classifier {

    boolean isSameAs(Object obj);

    String getDescriptor();

    @Override
    int hashCode();

    String getSignature();

    boolean isSynthetic();
}
