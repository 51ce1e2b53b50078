package com.valnezo.store.visible.config;

/**
 * 返回专辑管理器所需要的配置参数
 */

public interface DTStoreCollectionManagerConfigProvider {
    /**
     * 返回专辑管理器中“移动到顶部”按钮的文字颜色。
     */
    int moveToTopButtonTextColor();

    /**
     * 返回专辑管理器中“删除”按钮的文字颜色。
     */
    int deleteButtonTextColor();
}
