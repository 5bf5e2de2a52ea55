package com.google.api.client.http;

/**
 * Stand-in for the HTTP transport of the Google HTTP client library. The Drive stand-in keeps its
 * files in a local folder, so nothing goes over the network and the transport has no members.
 */
public class HttpTransport {
}
