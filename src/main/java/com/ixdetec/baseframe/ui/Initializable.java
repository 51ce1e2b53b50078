package com.ixdetec.baseframe.ui;

/**
 * Initialisation hook, called once when the activity is created.
 */

public interface Initializable {
    /**
     * FrameActivity calls this in onCreate, right after super.onCreate and before initView and
     * initData.
     */
    void initialize();
}
