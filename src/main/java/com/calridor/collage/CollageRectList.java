/*
 * Parcelable holder for one layout's list of RectF rectangles, as built by
 * CollageLayouts.getLayoutItems.
 */
package com.calridor.collage;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Holds the rectangles of a collage layout.
 */
public class CollageRectList implements Parcelable {
    private List<RectF> rects;

    public CollageRectList() {}

    public void setRects(List<RectF> rects) {
        this.rects = rects;
    }

    public List<RectF> getRects() {
        return rects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as a typed list and rebuilt into a new list with RectF.CREATOR. A null list is
     * written as -1 and read back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(rects);
    }

    public static final Parcelable.Creator<CollageRectList> CREATOR
            = new Parcelable.Creator<CollageRectList>() {
        public CollageRectList createFromParcel(Parcel in) {
            CollageRectList list = new CollageRectList();
            list.setRects(in.createTypedArrayList(RectF.CREATOR));
            return list;
        }

        public CollageRectList[] newArray(int size) {
            return new CollageRectList[size];
        }
    };

}
