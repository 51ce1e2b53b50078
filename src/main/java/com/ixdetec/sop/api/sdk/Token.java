package com.ixdetec.sop.api.sdk;

/**
 * The answer of "/token": the envelope whose data holds access_token and expires_in.
 */
final class Token {

    private Data data;

    String getAccess_token() {
        return data == null ? null : data.access_token;
    }

    static final class Data {
        private String access_token;
        private int expires_in;
    }
}
