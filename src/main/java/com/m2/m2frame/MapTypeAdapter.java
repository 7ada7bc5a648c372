/*
 * Gson adapter that turns any JSON value into plain Java objects by recursion: objects become
 * ordered maps, arrays become lists, and each member goes back through read. Writing is left to
 * Gson's own Object adapter.
 */
package com.m2.m2frame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON objects into Map<String,Object> and arrays into lists. Whole numbers stay whole (Integer, or Long
 * when too big for an int); only numbers with a fraction or exponent become Double.
 */
public class MapTypeAdapter extends TypeAdapter<Object> {
    private final TypeAdapter<Object> writer = new Gson().getAdapter(Object.class);

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writer.write(out, value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    // LinkedHashMap keeps the JSON key order; a repeated key keeps its first
                    // position and its last value.
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case NUMBER:
                // nextString gives the number's text, so the digits as written, not a parsed
                // double, decide the type.
                String number = in.nextString();
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                // Whole digits beyond the long range make parseLong throw NumberFormatException,
                // which leaves this method.
                long value = Long.parseLong(number);
                // Example: 42 survives the int cast and returns Integer 42; 3000000000 casts to
                // -1294967296, differs, and returns Long.
                return value == (int) value ? (Object) (int) value : value;
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Strings end up here.
                return in.nextString();
        }
    }
}
