/*
 * Reads and writes one class's objects through the factory's bound-field map, which is keyed by
 * JSON name; its iteration order is the order in which fields are written.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * The adapter {@link ReflectiveTypeAdapterFactory} returns: writes the bound fields as a JSON
 * object and reads one back into a new instance, skipping names it does not bind or does not read.
 */
public final class ReflectiveTypeAdapter<T> extends TypeAdapter<T> {
  private final ObjectConstructor<T> constructor;
  private final Map<String, BoundField> boundFields;

  ReflectiveTypeAdapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
    this.constructor = constructor;
    this.boundFields = boundFields;
  }

  @Override
  public T read(JsonReader in) throws IOException {
    // A JSON null gives null without constructing an instance.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    T instance = constructor.construct();
    try {
      in.beginObject();
      while (in.hasNext()) {
        BoundField field = boundFields.get(in.nextName());
        // Unknown names and fields not read are skipped with their whole value, so extra JSON is
        // accepted. A repeated name sets the same field again, and the last value wins.
        if (field == null || !field.deserialized) {
          in.skipValue();
        } else {
          field.read(in, instance);
        }
      }
    } catch (IllegalStateException e) {
      // A token of the wrong kind, such as an array where an object is expected, comes from the
      // reader as IllegalStateException and is reported as a syntax error.
      throw new JsonSyntaxException(e);
    } catch (IllegalAccessException e) {
      // The factory made each field accessible when binding it, so an access failure is treated as
      // impossible.
      throw new AssertionError(e);
    }
    in.endObject();
    return instance;
  }

  @Override
  public void write(JsonWriter out, T value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    try {
      for (BoundField field : boundFields.values()) {
        // writeField leaves out fields that are not serialized and any field holding its own
        // object.
        if (field.writeField(value)) {
          out.name(field.name);
          field.write(out, value);
        }
      }
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
    out.endObject();
  }
}
