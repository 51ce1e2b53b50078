/*
 * Receives the loaded keyword list, or an error code and message.
 */
package com.valnezo.a.promotion;

import java.util.List;

public interface KeywordCallback {
    void onKeywordsLoaded(List<String> keywords);

    void onKeywordsFailed(int errorCode, String message);
}
