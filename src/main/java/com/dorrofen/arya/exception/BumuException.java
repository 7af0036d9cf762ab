/*
 * Checked exception carrying a message and, through the second constructor, a cause.
 */
package com.dorrofen.arya.exception;

/**
 * Bumu异常
 */
public class BumuException extends Exception {
    public BumuException(String detailMessage) {
        super(detailMessage);
    }

    public BumuException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
