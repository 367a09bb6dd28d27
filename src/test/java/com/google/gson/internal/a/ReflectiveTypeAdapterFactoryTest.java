/*
 * Builds ReflectiveTypeAdapterFactory by hand, with a naming strategy that returns the Java field
 * name and the default excluder. A plain Gson is passed to create so that nested field types get
 * their adapters. The tests cover a nested round trip, @SerializedName precedence, null handling
 * and duplicate names.
 */
package com.google.gson.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.chinamobile.ots.videotest.data.TestJsonBean;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Collections;

/**
 * The reflective factory binds a class's fields; the Gson handed to it adapts the field types.
 */
public class ReflectiveTypeAdapterFactoryTest {
	/**
	 * Only the name field is renamed, so its JSON key is "n".
	 */
	static class Named {
		@SerializedName("n")
		String name;
		int count;
	}

	/**
	 * Both fields map to "x", which create rejects.
	 */
	static class Twice {
		@SerializedName("x")
		String first;
		@SerializedName("x")
		String second;
	}

	private static <T> TypeAdapter<T> adapter(Class<T> type) {
		ReflectiveTypeAdapterFactory factory = new ReflectiveTypeAdapterFactory(new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()),
				field -> field.getName(), Excluder.DEFAULT);
		return factory.create(new Gson(), TypeToken.get(type));
	}

	@Test
	public void beanWithNestedListRoundTrips() throws Exception {
		String json = "{\"name\":\"youku\",\"type\":\"youku.com\",\"url\":\"u\",\"message\":\"PC\","
				+ "\"events\":[{\"name\":\"play\",\"target\":\"x-btn\",\"action\":\"click\",\"value\":\"1\"}]}";
		TypeAdapter<TestJsonBean> adapter = adapter(TestJsonBean.class);
		// An unknown key whose value holds an array and an object is skipped while the rest binds.
		TestJsonBean bean = adapter.fromJson(json.replace("{\"name\"", "{\"unknown\":[1,{}],\"name\""));
		assertEquals("click", bean.getEvents().get(0).getAction());
		// Writing the bean reproduces the input JSON with the unknown key gone.
		assertEquals(json, adapter.toJson(bean));
	}

	@Test
	public void serializedNameWinsAndNullKeepsAPrimitive() throws Exception {
		TypeAdapter<Named> adapter = adapter(Named.class);
		// The key "name" matches no bound field, and a null count leaves the primitive at 0.
		Named named = adapter.fromJson("{\"n\":\"a\",\"name\":\"b\",\"count\":null}");
		assertEquals("a", named.name);
		assertEquals(0, named.count);
		assertEquals("{\"n\":\"a\",\"count\":0}", adapter.toJson(named));
		// A JSON null reads as a null object, not an empty one.
		assertNull(adapter.fromJson("null"));
	}

	@Test
	public void twoFieldsUnderOneNameAreRejected() {
		try {
			adapter(Twice.class);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(Twice.class + " declares multiple JSON fields named x", e.getMessage());
		}
	}
}
