/*
 * A serializable pair of a display label and a url, set only in the constructor.
 */
package com.chinamobile.ots.videotest.data;

import java.io.Serializable;

public class ResourceUrl implements Serializable {
	private String label;

	private String url;

	public ResourceUrl(String label, String url) {
		this.label = label;
		this.url = url;
	}

}
