/*
 * Stateless shared function: it casts its argument to ApplicationWsItem and returns
 * Mappers.ApplicationEntryMapper.map of it. Any other type fails the cast.
 */
package app.functions;

import app.applications.ApplicationWsItem;

import kotlin.jvm.functions.Function1;

class EntrySourceMapper implements Function1 {
    public static final EntrySourceMapper INSTANCE = new EntrySourceMapper();

    public EntrySourceMapper() {}

    @Override
    public Object invoke(Object obj) {
        return Mappers.ApplicationEntryMapper.map((ApplicationWsItem) obj);
    }
}
