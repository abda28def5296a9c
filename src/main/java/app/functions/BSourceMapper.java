/*
 * Stateless shared function: it casts its argument to ApplicationWsItem and returns
 * Mappers.ApplicationItemMapper.map of it. Any other type fails the cast.
 */
package app.functions;

import app.applications.ApplicationWsItem;

import kotlin.jvm.functions.Function1;

class ItemSourceMapper implements Function1 {
    public static final ItemSourceMapper INSTANCE = new ItemSourceMapper();

    public ItemSourceMapper() {}

    @Override
    public Object invoke(Object obj) {
        return Mappers.ApplicationItemMapper.map((ApplicationWsItem) obj);
    }
}
