package com.google.gson;

import java.lang.reflect.Field;

/**
 * Field naming handed to {@link com.google.gson.internal.a.p}: the JSON name of a field that has no
 * {@code @SerializedName}.
 */
public interface c {
  String a(Field f);
}
