// Stand-in for the seltetro SDK's IWifiTrigger (the SDK is not served by any registry): the marker
// of a wifi trigger.
package com.seltetro.sdk.wifi.doc;

public interface IWifiTrigger {
}
