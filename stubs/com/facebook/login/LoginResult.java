// Plain stand-in for the Facebook SDK's login result: no sign-in happens here, so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }
}
