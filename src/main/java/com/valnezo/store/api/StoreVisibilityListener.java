package com.valnezo.store.api;

/**
 * A keyboard page that is told when the pager shows, hides or resumes it.
 */
public interface StoreVisibilityListener {

    /**
     * The key the pager knows the page by.
     */
    String getFragmentKey();

    void onPageResume();

    void onPageShow();

    void onPageHide();
}
