/*
 * Builds TypeAdapters for ordinary classes by reflecting over their declared fields. create
 * obtains an ObjectConstructor for the type, and getBoundFields builds a map of BoundFields. To do
 * so, getBoundFields walks the class and its superclasses and resolves each field's generic type
 * against the requested type. It names each field with getFieldName and filters it through the
 * Excluder by means of includeField. The constructor and the field map are both handed to a
 * ReflectiveTypeAdapter.
 */
package com.google.gson.internal.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type adapter factory that reflects over the fields of a class.
 */
public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
  private final ConstructorConstructor constructorConstructor;
  private final FieldNamingStrategy fieldNamingPolicy;
  private final Excluder excluder;

  public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
      FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

  private BoundField createBoundField(
      final Gson context, final Field field, final String name,
      final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());

    return new ReflectiveBoundField(name, serialize, deserialize, context, fieldType, field,
        isPrimitive);
  }

  /**
   * A SerializedName value wins over the name computed by fieldNamingPolicy.
   */
  private String getFieldName(Field f) {
    SerializedName serializedName = f.getAnnotation(SerializedName.class);
    return serializedName == null ? fieldNamingPolicy.translateName(f) : serializedName.value();
  }

  private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type, Class<?> raw) {
    Map<String, BoundField> result = new LinkedHashMap<String, BoundField>();
    // Interfaces have no instance fields to bind, so an empty map is returned.
    if (raw.isInterface()) {
      return result;
    }

    // Captured here because type is reassigned to each superclass below, so the error message
    // names the type that was requested.
    Type declaredType = type.getType();
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = includeField(field, true);
        boolean deserialize = includeField(field, false);
        // A field is dropped only when it is excluded in both directions; otherwise the two flags
        // record which directions use it.
        if (!serialize && !deserialize) {
          continue;
        }
        // Lets private fields be read and written.
        field.setAccessible(true);
        // Resolves type variables against the current type; for example, a field T value declared
        // in Box<T> and reached from IntBox extends Box<Integer> resolves to Integer.
        Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
        BoundField boundField = createBoundField(context, field, getFieldName(field),
            TypeToken.get(fieldType), serialize, deserialize);
        // JSON names must be unique across the whole hierarchy, so a superclass field that shares
        // a name with a subclass field throws.
        BoundField previous = result.put(boundField.name, boundField);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.name);
        }
      }
      // Moves to the superclass with its type arguments resolved, and stops once Object is
      // reached.
      type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
      raw = type.getRawType();
    }
    return result;
  }

  @Override
  public <T> TypeAdapter<T> create(final Gson context, final TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();

    // Primitive classes are not assignable to Object; returning null leaves such a type to another
    // factory.
    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    ObjectConstructor<T> constructor = constructorConstructor.get(type);
    return new ReflectiveTypeAdapter<T>(constructor, getBoundFields(context, type, raw));
  }

  public boolean includeField(Field f, boolean serialize) {
    return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
  }
}
