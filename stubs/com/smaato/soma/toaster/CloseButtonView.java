// Stand-in for the ad SDK's CloseButtonView (no real ad service): the close image at the top right.
package com.smaato.soma.toaster;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smaato.soma.R;

public class CloseButtonView extends ImageView {

    public CloseButtonView(Context context) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        setImageResource(R.drawable.ic_browser_close_40dp);
    }
}
