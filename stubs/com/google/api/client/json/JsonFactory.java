package com.google.api.client.json;

/**
 * Stand-in for the JSON factory of the Google HTTP client library. The Drive stand-in keeps its
 * metadata in local files, so no JSON is parsed and the factory has no members.
 */
public abstract class JsonFactory {
}
