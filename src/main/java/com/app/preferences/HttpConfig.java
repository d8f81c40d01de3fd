package com.app.preferences;

/**
 * REQUEST_TIMEOUT of 20000 ms is 20 seconds.
 */
public class HttpConfig {

    // timeout in milliseconds of the requests to the content server
    public static final int REQUEST_TIMEOUT = 20000;
}
