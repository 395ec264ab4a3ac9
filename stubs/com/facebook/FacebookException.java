// Plain stand-in for the Facebook SDK's error of a login or a share.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
