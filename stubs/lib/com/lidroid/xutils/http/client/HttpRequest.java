// Stand-in for xUtils 2 (not served by any registry): only what this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
