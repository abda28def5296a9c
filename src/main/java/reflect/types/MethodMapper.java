/*
 * Function that maps each Method it receives through ReflectionSupport.mapMethod, together with
 * the ReflectionSupport instance captured at construction.
 */
package reflect.types;

import kotlin.jvm.functions.Function1;

import java.lang.reflect.Method;

class MethodMapper implements Function1 {
    private final ReflectionSupport support;

    public MethodMapper(ReflectionSupport reflectionSupport) {
        this.support = reflectionSupport;
    }

    @Override
    public Object invoke(Object o) {
        return ReflectionSupport.mapMethod(this.support, (Method) o);
    }
}
