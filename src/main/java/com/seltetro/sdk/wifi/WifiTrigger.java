/*
 * A parcelable snapshot of a stored network and its state, used as the broadcast extra and in the
 * loader's result list. It copies the SSID and BSSID from the entity, and the connection status
 * and observed BSSID from the state. These are written to the parcel after the base class's own
 * fields.
 */
package com.seltetro.sdk.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltetro.sdk.Trigger;
import com.seltetro.sdk.WifiEntity;
import com.seltetro.sdk.WifiState;
import com.seltetro.sdk.wifi.doc.IWifiTrigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiTrigger extends Trigger implements IWifiTrigger, Parcelable {

	private final String ssid;
	private final String bssid;
	private final String stateBssid;
	private final int connectionStatus;

	public static final Parcelable.Creator<WifiTrigger> CREATOR = new Parcelable.Creator<WifiTrigger>() {
		@Override
		public WifiTrigger[] newArray(int size) {
			return new WifiTrigger[size];
		}

		@Override
		public WifiTrigger createFromParcel(Parcel source) {
			return new WifiTrigger(source);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields are written first and read first in the parcel constructor. The four
		// fields below must be read back in the same order they are written.
		super.writeToParcel(dest, flags);
		dest.writeString(ssid);
		dest.writeString(bssid);
		dest.writeString(stateBssid);
		dest.writeInt(connectionStatus);

	}

	WifiTrigger(WifiEntity wifiEntity, WifiState wifiState) {
		super(wifiEntity, wifiState);
		ssid = wifiEntity.getSsid();
		bssid = wifiEntity.getBssid();
		// Without a state, the status is 0 and the state BSSID is null.
		if (wifiState != null) {
			connectionStatus = wifiState.getConnectionStatus();
			stateBssid = wifiState.getBssid();
		} else {
			connectionStatus = 0;
			stateBssid = null;
		}
	}

	private WifiTrigger(Parcel in) {
		super(in);
		ssid = in.readString();
		bssid = in.readString();
		stateBssid = in.readString();
		connectionStatus = in.readInt();
	}

	/**
	 * Kept only in source, and declares no members here.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ConnectionStatus {
	}
}
