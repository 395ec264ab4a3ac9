// Stand-in for the seltetro SDK's SeltetroRequestCallback (the SDK is not served by any registry):
// receives the triggers that a request lists.
package com.seltetro.sdk;

import java.util.List;

public interface SeltetroRequestCallback {
    void onResult(List<Trigger> triggers);
}
