// Plain stand-in for the Facebook SDK's access token: no sign-in happens here, so there is never a
// current token.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return Collections.emptySet();
    }
}
