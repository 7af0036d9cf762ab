/*
 * Signals a failed network connection, carrying a message and the underlying cause.
 */
package com.dorrofen.arya.exception;

/**
 * 网络连接失败（连不上、超时、读写出错）。
 */
public class NetworkException extends BumuException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
