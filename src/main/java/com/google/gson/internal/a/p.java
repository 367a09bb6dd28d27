package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type adapter factory that reflects over the fields of a class.
 */
public final class p implements TypeAdapterFactory {
  private final ConstructorConstructor a_3;
  private final com.google.gson.c b;
  private final Excluder c;

  public p(ConstructorConstructor constructorConstructor,
      com.google.gson.c fieldNamingPolicy, Excluder excluder) {
    this.a_3 = constructorConstructor;
    this.b = fieldNamingPolicy;
    this.c = excluder;
  }

  private s a(
      final Gson context, final Field field, final String name,
      final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    final boolean isPrimitive = com.google.gson.internal.z.a(fieldType.getRawType());

    return new q(this, name, serialize, deserialize, context, fieldType, field, isPrimitive);
  }

  /**
   * A SerializedName value wins over the name computed by b.
   */
  private String a(Field f) {
    SerializedName serializedName = f.getAnnotation(SerializedName.class);
    return serializedName == null ? b.a(f) : serializedName.value();
  }

  /**
   * Collects fields from raw up to Object, subclass fields first and in declaration order.
   * Interfaces give an empty map.
   */
  private Map<String, s> a(Gson context, TypeToken<?> type, Class<?> raw) {
    Map<String, s> result = new LinkedHashMap<String, s>();
    if (raw.isInterface()) {
      return result;
    }

    Type declaredType = type.getType();
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = a(field, true);
        boolean deserialize = a(field, false);
        // Fields excluded both ways are skipped before setAccessible is ever called on them.
        if (!serialize && !deserialize) {
          continue;
        }
        field.setAccessible(true);
        // Resolves type variables against the current type, so a T field in a generic superclass
        // gets the subclass's type argument.
        Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
        s boundField = a(context, field, a(field),
            TypeToken.get(fieldType), serialize, deserialize);
        // Two fields mapping to one JSON name, including a subclass field shadowing an inherited
        // one, are rejected.
        s previous = result.put(boundField.g, boundField);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.g);
        }
      }
      type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
      raw = type.getRawType();
    }
    return result;
  }

  @Override
  public <T> TypeAdapter<T> create(final Gson context, final TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();

    // Returning null lets another factory in the Gson chain handle the type.
    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    ObjectConstructor<T> constructor = a_3.get(type);
    return new r<T>(constructor, a(context, type, raw));
  }

  /**
   * True when neither the field's declared type nor the field itself is excluded for that
   * direction.
   */
  public boolean a(Field f, boolean serialize) {
    return !c.excludeClass(f.getType(), serialize) && !c.excludeField(f, serialize);
  }
}
