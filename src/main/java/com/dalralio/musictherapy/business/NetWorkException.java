/*
 * Checked exception for network failures, carrying only a message.
 */
package com.dalralio.musictherapy.business;

public class NetWorkException extends Exception {
    public NetWorkException(String detailMessage) {
        super(detailMessage);
    }
}
