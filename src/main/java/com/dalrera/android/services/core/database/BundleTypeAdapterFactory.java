/*
 * Lets Gson convert between JSON and Android Bundle values. Reading first turns the JSON into
 * plain Java values with readValue, readPairs, readList and readNumber, and then toBundle copies
 * those values into a Bundle by their runtime type. Writing walks the bundle keys and hands each
 * value back to Gson. The nullIfEmpty flag is fixed at construction and is the only state that
 * reading calls share.
 */
package com.dalrera.android.services.core.database;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A gson type adapter factory for {@link Bundle}.
 *
 * JSON objects are read into bundles, nested objects become nested bundles.
 * Numbers are read as {@link Integer}, {@link Long} or {@link Double}.
 * When {@code nullIfEmpty} is set, a JSON null or an empty object is read as {@code null}.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(BundleTypeAdapterFactory.class);

    /**
     * Chosen once per factory; the no-argument constructor sets it to true.
     */
    private final boolean nullIfEmpty;

    public BundleTypeAdapterFactory() {
        this(true);
    }

    public BundleTypeAdapterFactory(boolean nullIfEmpty) {
        this.nullIfEmpty = nullIfEmpty;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Returning null tells Gson that this factory does not handle the type, so Gson asks the
        // next factory; subclasses of Bundle are accepted too.
        if (!Bundle.class.isAssignableFrom(typeToken.getRawType())) return null;

        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {

            // Each element goes through readValue, so nested arrays become lists and nested
            // objects become lists of name-value pairs.
            private List readList(JsonReader reader) throws IOException {
                List result = new ArrayList();
                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    final Object value = readValue(reader);
                    result.add(value);
                }
                reader.endArray();
                return result;
            }

            private Object readNumber(JsonReader reader) throws IOException {
                final double dbl = reader.nextDouble();
                // Whole values take the narrowest fit: 3.0 gives Integer 3, 5000000000 gives a
                // Long, and 2.5, where 2.5 minus ceil 3.0 is -0.5, stays a Double.
                if (dbl - Math.ceil(dbl) == 0) {
                    long lng = (long) dbl;
                    if (lng >= Integer.MIN_VALUE && lng <= Integer.MAX_VALUE)
                        return (int) lng;
                    else
                        return lng;
                } else
                    return dbl;
            }

            // Keeps names with their values in read order and recurses through readValue for each
            // value, so nested objects stay as pair lists until toBundle converts them.
            private List<Pair<String, Object>> readPairs(JsonReader reader) throws IOException {
                final List<Pair<String, Object>> result = new ArrayList<Pair<String, Object>>();
                reader.beginObject();
                while (reader.peek() != JsonToken.END_OBJECT) {
                    switch (reader.peek()) {
                        case NAME:
                            final String name = reader.nextName();
                            final Object value = readValue(reader);
                            result.add(new Pair<>(name, value));
                            break;
                        case END_OBJECT:
                            break;
                        default:
                            throw new IOException("expecting object: " + reader.getPath());
                    }
                }
                reader.endObject();
                return result;
            }

            private Object readValue(JsonReader reader) throws IOException {
                // Dispatches on the next token without consuming it; each branch consumes exactly
                // one complete value, which keeps the reader positioned for the caller's loop.
                switch (reader.peek()) {
                    case BEGIN_OBJECT:
                        return readPairs(reader);
                    case BEGIN_ARRAY:
                        return readList(reader);
                    case STRING:
                        return reader.nextString();
                    case NUMBER:
                        return readNumber(reader);
                    case BOOLEAN:
                        return reader.nextBoolean();
                    case NULL:
                        reader.nextNull();
                        return null;
                    default:
                        throw new IOException("expecting value: " + reader.getPath());
                }
            }


            private Bundle toBundle(List<Pair<String, Object>> pairs) {
                final Bundle result = new Bundle();
                for (Pair<String, Object> pair : pairs) {
                    final String name = pair.first;
                    final Object value = pair.second;
                    if (value instanceof String) {
                        result.putString(name, (String) value);
                    } else if (value instanceof Integer) {
                        result.putInt(name, (int) value);
                    } else if (value instanceof Long) {
                        result.putLong(name, (long) value);
                    } else if (value instanceof Double) {
                        result.putDouble(name, (double) value);
                    } else if (value instanceof Parcelable) {
                        result.putParcelable(name, (Parcelable) value);
                    } else if (value instanceof List) {
                        final List list = (List) value;
                        // Only the first element is tested: a list of pairs came from a JSON
                        // object and becomes a nested Bundle. An empty list, from {} or [], also
                        // takes this branch, so with nullIfEmpty set, {"a":{}} stores a null
                        // Parcelable under a.
                        if (list.isEmpty() || list.get(0) instanceof Pair) {
                            result.putParcelable(name, toBundle((List<Pair<String, Object>>) value));
                        } else {
                            // A non-empty array is stored as its list of values.
                            result.putSerializable(name, (ArrayList) list);
                        }
                    }
                }
                // With nullIfEmpty, an object that produced no entries yields null rather than an
                // empty Bundle, both at the top level and for nested objects.
                if (result.isEmpty() && nullIfEmpty) return null;
                return result;
            }


            @Override
            public Bundle read(JsonReader reader) throws IOException {
                // A top-level JSON null gives null or an empty Bundle, depending on nullIfEmpty;
                // any token other than an object or null fails with the reader path.
                switch (reader.peek()) {
                    case BEGIN_OBJECT:
                        return toBundle(readPairs(reader));
                    case NULL:
                        reader.nextNull();
                        return nullIfEmpty ? null : new Bundle();
                    default:
                        throw new IOException("expecting object: " + reader.getPath());
                }
            }


            @Override
            public void write(JsonWriter writer, Bundle extra) throws IOException {
                // A null bundle is written as JSON null, the counterpart of read.
                if (extra == null) {
                    writer.nullValue();
                    return;
                }

                writer.beginObject();
                for (String key : extra.keySet()) {
                    writer.name(key);

                    final Object value = extra.get(key);

                    //noinspection Duplicates
                    if (value == null) {
                        writer.nullValue();
                    } else {
                        // Serializing with the value's runtime class lets Gson pick a matching
                        // adapter, so a nested Bundle comes back through this factory.
                        gson.toJson(value, value.getClass(), writer);
                    }
                }
                writer.endObject();
            }

        };
    }

}
