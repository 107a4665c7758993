/*
 * Receives a response body as a raw JSON string through onResult.
 */
package com.oblario.coin.cn.common.http.callback;

public interface ResponseCallback<T> {

    void onResult(String json);
}
