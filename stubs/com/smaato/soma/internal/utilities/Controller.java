// Stand-in for the ad SDK's Controller (no real ad service): it holds no ad state, so it is never active.
package com.smaato.soma.internal.utilities;

public final class Controller {
    private static final Controller INSTANCE = new Controller();

    public static Controller getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return false;
    }

    public void reset() {
    }
}
