package com.google.gson.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One field bound by {@link p}: its JSON name {@code g}, whether it is written ({@code h}) and
 * read ({@code i}).
 */
abstract class s {
  final String g;
  final boolean h;
  final boolean i;

  s(String name, boolean serialized, boolean deserialized) {
    this.g = name;
    this.h = serialized;
    this.i = deserialized;
  }

  /** True when the field of {@code value} is to be written. */
  abstract boolean a(Object value) throws IOException, IllegalAccessException;

  /** Writes the field of {@code value}. */
  abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

  /** Reads the next JSON value into the field of {@code value}. */
  abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
