// Stand-in for the ad SDK's BaseInterface (no real ad service): a marker of the ad formats.
package com.smaato.soma;

public interface BaseInterface {
}
