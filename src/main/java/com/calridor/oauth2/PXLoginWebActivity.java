/*
 * Serves both ends of the browser login. Started without data, it opens the server's Android login
 * page in a browser and closes. Started again with a redirect URI, it passes that URI to
 * OAuthManager, which reads the token from it and signs in.
 */
package com.calridor.oauth2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.core.Environment;

import com.calridor.framework.ServerClient;

public class PXLoginWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //feature for arcDevice
        //arc device needs to support all orientations
        Context context = getApplicationContext();
        // On devices that report this feature, any fixed orientation is lifted so that the screen
        // can turn freely.
        if (context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The server is chosen from Environment.server in the same way as in OAuthManager.attach,
        // with production as the default.
        String baseURL = "https://api.editor.example";
        if(Environment.server == Environment.Server.STAGING){
            baseURL = "https://staging-api.editor.example:3000";
        } else if (Environment.server == Environment.Server.ULTRON){
            baseURL = "https://test-api.editor.example";
        }

        String urlString = baseURL + "/login?platform=android&app=express&client_id=YOUR_CLIENT_ID";
        Intent intent = getIntent();

        // No data means the activity was opened by login. It closes right away so that it does not
        // stay behind the browser.
        if (intent.getData() == null) {
            // call login
            Intent authIntent = new Intent(Intent.ACTION_VIEW);
            authIntent.setData(Uri.parse(ServerClient.serverUrl(urlString)));
            startActivity(authIntent);
            finish();
            return;
        } else {
            //back from web login
            Uri uri = intent.getData();
            String uriString = uri.toString();
            // Only URIs with this prefix are passed on for sign-in; other data is not handled.
            if(uriString.startsWith("editor-")){
                OAuthManager.getInstance().handleRedirect(uriString);
                finish();
            }
        }


    }
}
