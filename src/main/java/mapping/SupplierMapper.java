package mapping;

import pm.a_2;

/**
 * Each invoke calls MappingSupport.supplierValue afresh on the captured support.
 */
class SupplierMapper implements a_2 {
    private final MappingSupport support;

    public SupplierMapper(MappingSupport mappingSupport) {
        this.support = mappingSupport;
    }

    @Override
    public Object invoke() {
        return MappingSupport.supplierValue(this.support);
    }
}
