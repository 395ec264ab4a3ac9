// Stand-in for the ad SDK's AdPublicProperties (no real ad service).
package com.smaato.soma;

public interface AdPublicProperties {

    AdSettings getAdSettings();
}
