/*
 * Checked exception for service calls that carries an exception code, an HTTP status and a
 * message. Each defaults to -1 or null when a constructor does not set it, and only the
 * three-argument code, status and message constructor records an HTTP status.
 */
package com.dorvevo.statistics.service;

public class ServiceException extends Exception {
    private int httpCode = -1;
    private int exCode = -1;
    private String exMessage;

    public ServiceException() {
    }

    public ServiceException(int code, int httpCode, String message) {
        this.exCode = code;
        this.httpCode = httpCode;
        this.exMessage = message;
    }

    public ServiceException(int code, String message) {
        this.exCode = code;
        this.exMessage = message;
    }

    public ServiceException(int code, String message, Throwable cause) {
        super(cause);
        this.exCode = code;
        this.exMessage = message;
    }

    public ServiceException(int code, Throwable cause) {
        super(cause);
        this.exCode = code;
    }

    public void setExCode(int exCode) {
        this.exCode = exCode;
    }

    public void setExMessage(String exMessage) {
        this.exMessage = exMessage;
    }

    @Override
    public String toString() {
        // exMessage is never passed to Exception, so getMessage does not return it; this toString
        // is where the code, status and message show.
        return "ActionException{exCode=" + this.exCode + ", httpCode=" + this.httpCode + ", exMessage=\'" + this.exMessage + '\'' + '}';
    }
}
