package com.valnezo.sdk.visible.config;

import android.graphics.Typeface;

/**
 * 定义键盘中用到的文字样式
 */
public interface DTGifKeyboardConfigProvider {

    /**
     * 热词的字体
     */
    Typeface hotKeywordTypeface();
    /**
     * 热词的字体颜色
     */
    int hotKeywordColor();

    /**
     * 热词标签背景色（非搜索框中标签）
     */
    int hotKeywordBackgroundColor();

    /**
     * 热词标签边框色（非搜索框中标签）
     */
    int hotKeywordBorderColor();

    /**
     * 热词标签边框粗细（非搜索框中标签）
     */
    float hotKeywordBorderWidthDp();

    /**
     * 热词标签边框弧度（非搜索框中标签）
     */
    float hotKeywordBorderRadiusDp();

    /**
     * 搜索框的字体样式
     */
    Typeface searchTextTypeface();

    /**
     * 搜索框中标签字体颜色
     */
    int searchTextColor();

    /**
     * 搜索框中标签背景色
     */
    int searchTextBackgroundColor();

    /**
     * 搜索框中标签边框色
     */
    int searchTextBorderColor();

    /**
     * 搜索框中标签边框粗细
     */
    float searchTextBorderWidthDp();

    /**
     * 搜索框中标签边框弧度
     */
    float searchTextBorderRadiusDp();
}
