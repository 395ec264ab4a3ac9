// Stand-in for the ad SDK's ActivityIntentHandler (no real ad service): opens a URL in the browser.
package com.smaato.soma;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ActivityIntentHandler {

    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
