package com.valnezo.util;

/**
 * Points the server URLs that the SDKs build at another origin. With the system property
 * "sdk.server.origin" set, for example to "http://127.0.0.1:8080", the scheme, host and port of
 * each URL passed through {@link #apply(String)} are replaced by it and the path and query stay;
 * without it every URL stands as the code gives it.
 */
public final class ServerOrigin {

    public static final String PROPERTY = "sdk.server.origin";

    private ServerOrigin() {
    }

    public static String apply(String url) {
        String origin = System.getProperty(PROPERTY);
        if (url == null || origin == null || origin.length() == 0) {
            return url;
        }
        if (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        int queryStart = url.indexOf('?', hostStart + 3);
        if (queryStart >= 0 && (pathStart < 0 || queryStart < pathStart)) {
            pathStart = queryStart;
        }
        return pathStart < 0 ? origin : origin + url.substring(pathStart);
    }
}
