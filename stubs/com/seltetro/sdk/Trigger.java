// Stand-in for the seltetro SDK's Trigger (the SDK is not served by any registry): the Parcelable
// base of a hit, the network's name with its last event and event time.
package com.seltetro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Trigger implements Parcelable {

    private final String name;
    private final int event;
    private final long eventTime;

    protected Trigger(WifiEntity wifiEntity, WifiState wifiState) {
        name = wifiEntity.getName();
        event = wifiState != null ? wifiState.getEvent() : 0;
        eventTime = wifiState != null ? wifiState.eventTime : 0L;
    }

    protected Trigger(Parcel in) {
        name = in.readString();
        event = in.readInt();
        eventTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(event);
        dest.writeLong(eventTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
