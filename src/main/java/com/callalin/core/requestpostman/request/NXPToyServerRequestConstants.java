/*
 * Public string constants for HTTP header names in an x-toy family, plus the JSON content-type
 * value; the class holds no state or logic, so any code can reference the constants statically
 * without creating an instance.
 */
package com.callalin.core.requestpostman.request;

public class NXPToyServerRequestConstants {
    public static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    public static final String X_TOY_CLIENT_ID_HEADER_KET = "x-toy-client-id";
    public static final String X_TOY_COUNTRY_HEADER_KEY = "x-toy-country";
    public static final String X_TOY_LANGUAGE_HEADER_KEY = "x-toy-language";
    public static final String X_TOY_LOCALE_HEADER_KEY = "x-toy-locale";
    public static final String X_TOY_NPACODE_HEADER_KEY = "x-toy-npacode";
    public static final String X_TOY_NPSN_HEADER_KEY = "x-toy-npsn";
    public static final String X_TOY_OS_HEADER_KEY = "x-toy-os";
    /**
     * Most keys here are lowercase while Content-Type keeps its usual mixed case, and HTTP
     * compares header names without regard to case.
     */
    public static final String X_TOY_NPTOKEN_HEADER_KEY = "x-toy-nptoken";

    //Value
    public static final String CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON = "application/json";
}
