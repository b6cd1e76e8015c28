/*
 * Receives a request's parsed result, or an error message instead.
 */
package com.solteza.universal.http;

public interface HttpCallback<T> {
    void onSuccess(T t);

    void onError(String msg);

}
