package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

/**
 * Stand-in for the Gson JSON factory of the Google HTTP client library; see JsonFactory.
 */
public class GsonFactory extends JsonFactory {
	public GsonFactory() {
	}
}
