// Stand-in for xUtils 2 (not served by any registry): only what this app calls.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Form body parameters, sent in the order they were added. */
public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
