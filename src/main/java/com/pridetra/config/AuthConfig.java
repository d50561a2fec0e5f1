package com.pridetra.config;

/**
 * Exposes the key as a compile-time constant readable from any class.
 */
public class AuthConfig {

    /**
     * Update it from GOOGLE API KEY
     */
    public static final String API_KEY = "YOUR_GOOGLE_CLIENT_ID";
}
