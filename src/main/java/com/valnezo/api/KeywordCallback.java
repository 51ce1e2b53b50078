/*
 * Receives either an error code with a reason or a list of keywords.
 */
package com.valnezo.api;

import java.util.List;

public interface KeywordCallback {
    void onError(int errorCode, String reason);
    void onKeywords(List<String> keywords);
}
