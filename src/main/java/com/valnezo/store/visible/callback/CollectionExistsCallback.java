package com.valnezo.store.visible.callback;

/**
 * 查询专辑是否存在的回调。
 */

public interface CollectionExistsCallback {
    /**
     * 当请求成功时会被调用。
     *
     * @param existsOrNot 所查的专辑是否存在
     */
    void onSuccess(boolean existsOrNot);

    /**
     * 当请求失败时会被调用。
     *
     * @param code 错误标识码
     * @param desc 错误的详细信息
     */
    void onFailure(int code, String desc);
}
