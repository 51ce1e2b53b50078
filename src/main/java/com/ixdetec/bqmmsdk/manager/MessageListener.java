/*
 * Callback that receives a result delivered as a JSON array string.
 */
package com.ixdetec.bqmmsdk.manager;

/**
 * 返回信息坚听器
 */
public interface MessageListener {

    void onResult(String jsonArrayString);
}
