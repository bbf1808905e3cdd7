/*
 * Callback that receives a finished request's result as an Object.
 */
package com.dallevan.dc.http;

public interface ResultListener {
    void onResult(Object result);
}
