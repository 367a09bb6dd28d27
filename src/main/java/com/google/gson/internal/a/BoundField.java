package com.google.gson.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One field bound by {@link ReflectiveTypeAdapterFactory}: its JSON name, whether it is written
 * ({@code serialized}) and read ({@code deserialized}).
 */
abstract class BoundField {
  final String name;
  final boolean serialized;
  final boolean deserialized;

  BoundField(String name, boolean serialized, boolean deserialized) {
    this.name = name;
    this.serialized = serialized;
    this.deserialized = deserialized;
  }

  /** True when the field of {@code value} is to be written. */
  abstract boolean writeField(Object value) throws IOException, IllegalAccessException;

  /** Writes the field of {@code value}. */
  abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

  /** Reads the next JSON value into the field of {@code value}. */
  abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
