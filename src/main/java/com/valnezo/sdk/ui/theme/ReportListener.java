package com.valnezo.sdk.ui.theme;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

/**
 * Style of the title bar of the SDK's pages: colours, and height (dp) and text size (sp). The
 * defaults come from the host's resources by name.
 */
public interface ReportListener {

    default int getBackgroundColor() {
        return ResourceHelper.getColor2("bqmm_titlebar_bg", 0xFF2E2E2E);
    }

    default int getTextColor() {
        return ResourceHelper.getColor2("bqmm_titletext_tc", 0xFFFFFFFF);
    }

    default int getHeight() {
        return Math.round(DensityUtils.pxScaledToDp(ResourceHelper.getDimension("bqmm_titlebar_height",
                Math.round(DensityUtils.dpToPxScaled(55.0F)))));
    }

    default int getTextSize() {
        return Math.round(DensityUtils.pxScaledToDp(ResourceHelper.getDimension("bqmm_title_text_size",
                Math.round(DensityUtils.dpToPxScaled(19.0F)))));
    }
}
