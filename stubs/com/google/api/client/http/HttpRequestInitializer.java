package com.google.api.client.http;

/**
 * Stand-in for the request initializer of the Google HTTP client library (the credential passed to
 * Drive.Builder implements it). The app calls none of its members.
 */
public interface HttpRequestInitializer {
}
