package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A reflected field bound by {@link ReflectiveTypeAdapterFactory}; its value goes through the
 * adapter that the Gson given to the factory has for the field's type.
 */
final class ReflectiveBoundField extends BoundField {
  private final Field field;
  private final TypeAdapter<Object> typeAdapter;
  private final boolean isPrimitive;

  @SuppressWarnings("unchecked")
  ReflectiveBoundField(String name, boolean serialize, boolean deserialize, Gson context,
      TypeToken<?> fieldType, Field field, boolean isPrimitive) {
    super(name, serialize, deserialize);
    this.field = field;
    this.typeAdapter = (TypeAdapter<Object>) context.getAdapter(fieldType);
    this.isPrimitive = isPrimitive;
  }

  @Override
  boolean writeField(Object value) throws IOException, IllegalAccessException {
    // A field that refers to its own object is not written, so writing cannot recurse forever.
    return serialized && field.get(value) != value;
  }

  @Override
  void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
    typeAdapter.write(writer, field.get(value));
  }

  @Override
  void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
    Object fieldValue = typeAdapter.read(reader);
    // A JSON null leaves a primitive field at its default.
    if (fieldValue != null || !isPrimitive) {
      field.set(value, fieldValue);
    }
  }
}
