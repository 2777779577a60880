package com.wellato.sdkcommons.Exceptions;

public class NetworkException extends BaseException {

    public NetworkException(int errorCode, String domain, String message) {
        super(errorCode, domain, message);
    }

    public NetworkException(int errorCode, String domain, String message, Throwable cause) {
        super(errorCode, domain, message, cause);
    }
}
