/*
 * Two-outcome listener that OAuthManager notifies when a token sign-in succeeds or fails.
 */
package com.calridor.oauth2;

public interface OAuthCallback {
    public void onSuccess();
    public void onFailure();
}
