/*
 * A serializable holder that describes a media resource: its name, type, size, resolution, codec
 * and description as text, plus a list of labelled ResourceUrl entries, all set through setters.
 */
package com.chinamobile.ots.videotest.data;

import java.io.Serializable;
import java.util.List;

public class ResourceBean implements Serializable {
	private String name;
	private String type;
	private String size;
	private String resolution;
	private String codec;
	private List<ResourceUrl> urls;
	private String description;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the given list reference itself, so later changes made to that list show through
	 * here.
	 */
	public void setUrls(List<ResourceUrl> urls) {
		this.urls = urls;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
