/*
 * Callback for the async HttpApi calls: receives either the typed Serializable response or an
 * exception.
 */
package com.dorrofen.arya;

import java.io.Serializable;

public interface HttpHandler<T extends Serializable> {
    void onResponse(T response);

    void onException(Exception e);
}
