package com.chinamobile.ots.videotest.data;

import java.io.Serializable;

/**
 * One step of a TestJsonBean script: the event's name, the page element it targets, the action
 * taken on it and the value used. Getters only, like TestJsonBean.
 */
public class TestJsonBeanEvent implements Serializable {
	private String name;
	private String target;
	private String action;
	private String value;

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	public String getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}
}
