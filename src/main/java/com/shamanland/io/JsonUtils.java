/*
 * Walks a JsonReader recursively, with each object and array calling readValue again for its
 * members. The result is a tree of plain Java maps, lists and scalars, and the reader is left just
 * past the value.
 */
package com.shamanland.io;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class JsonUtils {

    /**
     * Reads one JSON value: an object as a Map, an array as a List, then String, Number (Long when
     * integral, else Double), Boolean or null.
     */
    public static Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                // LinkedHashMap keeps the document's key order. A repeated key keeps its last
                // value at its first position.
                Map<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    map.put(name, readValue(reader));
                }
                reader.endObject();
                return map;

            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(readValue(reader));
                }
                reader.endArray();
                return list;

            case NUMBER:
                // Read as text so integers keep full long precision: "12" becomes Long 12, while
                // "1.5", "1e3" and values beyond the long range fall through to Double.
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }

            case BOOLEAN:
                return reader.nextBoolean();

            case NULL:
                reader.nextNull();
                return null;

            default:
                // Reached for STRING. nextString throws for any other token left here, such as an
                // end of document.
                return reader.nextString();
        }
    }
}
