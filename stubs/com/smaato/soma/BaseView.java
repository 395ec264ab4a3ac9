// Stand-in for the ad SDK's BaseView (no real ad service): shows a local banner of its own.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BaseView extends TextView {

    public BaseView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }
}
