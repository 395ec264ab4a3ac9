// Plain stand-in for the carrier store's security helper (com.lanretix.market.auth): no store
// security library is here, so the secret is handed on as it is.
package com.lanretix.market.auth;

import android.content.Context;

public final class aSTKDDISecureUtil {

    private aSTKDDISecureUtil() {
    }

    public static String makeSecure(Context context, String secret, boolean secure, boolean is3G) {
        return secret;
    }
}
