/*
 * A serializable holder for a test entry: its name, type, url, message and a list of
 * TestJsonBeanEvent items, exposed through getters only.
 */
package com.chinamobile.ots.videotest.data;

import java.io.Serializable;
import java.util.List;

public class TestJsonBean implements Serializable {
	private String name;
	private String type;
	private String url;
	private String message;
	private List<TestJsonBeanEvent> events;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<TestJsonBeanEvent> getEvents() {
		return events;
	}

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}
}
