/*
 * Generic callback through which ServerApi hands back a parsed response of type T.
 */
package com.talvavia.dysdk.business;

/**
 * 服务器请求结果回调（主线程）
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
