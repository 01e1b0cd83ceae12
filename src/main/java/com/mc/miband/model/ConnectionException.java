/*
 * Checked exception that carries only a detail message.
 */
package com.mc.miband.model;

public class ConnectionException extends Exception {
    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
