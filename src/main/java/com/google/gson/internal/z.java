package com.google.gson.internal;

import java.lang.reflect.Type;

/**
 * Type helpers for {@link com.google.gson.internal.a.p}.
 */
public final class z {
  private z() {
  }

  /**
   * True for the primitive types (int, boolean, ...), whose fields never take a JSON null.
   */
  public static boolean a(Type type) {
    return type instanceof Class<?> && ((Class<?>) type).isPrimitive();
  }
}
