/*
 * No-argument function that calls MappingSupport.supplierValue on the captured MappingSupport
 * every time it is invoked.
 */
package mapping;

import kotlin.jvm.functions.Function0;

class SupplierMapper implements Function0 {
    private final MappingSupport support;

    public SupplierMapper(MappingSupport mappingSupport) {
        this.support = mappingSupport;
    }

    @Override
    public Object invoke() {
        return MappingSupport.supplierValue(this.support);
    }
}
