package com.valnezo.sdk.visible.config;

import com.valnezo.sdk.ui.theme.ReportListener;

/**
 * Style of the title bar of the SDK's pages.
 */
public interface TitleBarConfig extends ReportListener {
}
