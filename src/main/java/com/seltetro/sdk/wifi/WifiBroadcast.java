/*
 * Sends a local, in-process broadcast that carries a wifi trigger as an extra, so receivers
 * registered with the local broadcast manager see each hit.
 */
package com.seltetro.sdk.wifi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class WifiBroadcast {

	static void sendHitBroadcast(Context context, WifiTrigger trigger) {
		Intent intent = new Intent("com.seltetro.sdk.wifi.ACTION_WIFI_HIT");
		intent.putExtra("com.seltetro.sdk.wifi.EXTRA_HIT_TRIGGER", trigger);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
