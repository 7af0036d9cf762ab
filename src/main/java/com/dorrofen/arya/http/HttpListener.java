/*
 * Callback pair through which HttpManager returns each request's response text or its failure.
 */
package com.dorrofen.arya.http;

public interface HttpListener {
    /**
     * 成功
     * @param result
     */
    public void onSuccess(String result);

    /**
     * 失败
     * @param result
     * @param t
     */
    public void onFailure(String result, Throwable t);
}
