// Stand-in for the seltetro SDK's StoredWifi (the SDK is not served by any registry): one row of
// the wifi repository, a stored network's entity with its saved state, or a scanned network that
// is not stored (no entity).
package com.seltetro.sdk;

public class StoredWifi {

    public final WifiEntity entity;
    public WifiState state;

    StoredWifi(WifiEntity entity, WifiState state) {
        this.entity = entity;
        this.state = state;
    }

    /**
     * A new state is kept on this row at once; the repository has it once it is saved.
     */
    public WifiState getOrCreateState() {
        if (state == null) {
            state = new WifiState(entity);
        }
        return state;
    }
}
