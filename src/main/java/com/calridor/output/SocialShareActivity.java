/*
 * Posts a saved image to Facebook or Twitter and closes once the post completes. The share type
 * extra picks the platform: type 0 posts to Facebook at once without a layout, while any other
 * value shows a Twitter compose screen with a thumbnail, a text field and a remaining-character
 * counter. The image is loaded lazily from the media URI's file path and cached as a ScaledImage,
 * which is recycled on destroy. Lifecycle callbacks and activity results are forwarded to the
 * platform object's lifecycle listener, and a progress dialog covers the post until the result
 * callback dismisses it and finishes the activity.
 */
package com.calridor.output;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;
import app.share.DialogUtils;
import app.share.ScaledImage;
import app.share.SharePlatform;
import app.share.facebook.FacebookSharePlatform;

import com.calridor.framework.ServerClient;
import com.calridor.share.twitter.TwitterShare;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.Logger;
import com.calridor.utilities.MessageUtils;

import java.io.File;

public class SocialShareActivity extends Activity
{
    /**
     * The constant names appear as they stand, through name(), in the result toast and the
     * share-complete broadcast.
     */
    private enum ShareNetwork
    {
        Facebook, Twitter, Instagram
    }

    private SharePlatform shareClient;

    /**
     * Only the path of this URI is used, to locate the image file in getImageCache.
     */
    private Uri mediaUri;

    /**
     * Passed through to the share log after a successful post.
     */
    private String shareLocation = null;

    /**
     * Set only in the Twitter layout; it stays null on the Facebook path, which is why postShare
     * checks it before use.
     */
    private CompoundButton postButton;

    private TextView countDownText;

    private EditText textInput;

    private ShareNetwork network;

    private ScaledImage imageCache;

    /**
     * Non-null while a post is in progress; postShare uses it to refuse a second post, and both
     * the result callback and onDestroy dismiss and clear it.
     */
    private ProgressDialog progressDialog = null;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onActivityResult"});
        super.onActivityResult(requestCode, resultCode, data);
        shareClient.getLifecycleListener().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onCreate"});
        super.onCreate(savedInstanceState);

        // set orientation to LANDSCAPE in CrOS devices:
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager.hasSystemFeature("org.chromium.arc.device_management"))
        {
            // Unlike the save dialog, this screen is forced to landscape on Chrome OS devices.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String imagePath = getIntent().getStringExtra("EXTRA_MEDIA_URI");
        mediaUri = Uri.parse(imagePath);
        shareLocation = getIntent().getStringExtra("EXTRA_SHARE_LOCATION");

        int type = getIntent().getIntExtra("EXTRA_SHARE_CLIENT_TYPE", 0);
        Resources resources = getResources();

        // Type 0 is Facebook: the post starts straight from onCreate, and the method returns
        // before any view or listener is set up.
        if (type == 0)
        {
            network = ShareNetwork.Facebook;
            shareClient = new FacebookSharePlatform(this);

            postShare();
            return;
        }
        else 
        {
            setContentView(LayoutIds.social_share);

            network = ShareNetwork.Twitter;
            shareClient = new TwitterShare(this);

            String clientName = resources.getString(ResourceIds.share_client_twitter_name);

            // Only the Twitter client receives the onCreate callback with the saved state.
            shareClient.getLifecycleListener().onCreate(savedInstanceState);

            TextView title = findViewById(ViewIds.share_title);
            title.setText(clientName);

            ImageView thumbnail = findViewById(ViewIds.thumbnail);
            // Null when the image cannot be loaded, which leaves the thumbnail empty.
            Drawable drawable = createThumbnail();
            thumbnail.setImageDrawable(drawable);
        }

        postButton = findViewById(ViewIds.post);
        postButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                postShare();
            }
        });

        countDownText = findViewById(ViewIds.countDown);

        // The counter starts at 110, and the watcher below shows 110 minus the text length, so 120
        // characters show -10.
        countDownText.setText(String.valueOf(110));

        textInput = findViewById(ViewIds.text);

        textInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                countDownText.setText(String.valueOf(110 - textInput.getText().length()));
            }
        });

        // set the text passed as parameter:
        String text = getIntent().getStringExtra("EXTRA_SHARE_TEXT");
        // setText fires the watcher, so the counter already reflects the passed text.
        textInput.setText(text);

        // set cursor position to 0:
        textInput.setSelection(0);
    }

    @Override
    protected void onDestroy()
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onDestroy"});
        super.onDestroy();
        shareClient.getLifecycleListener().onDestroy();

        if (imageCache != null)
        {
            imageCache.recycle();
        }

        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause()
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onPause"});
        super.onPause();
        shareClient.getLifecycleListener().onPause();
    }

    @Override
    protected void onResume()
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onResume"});
        super.onResume();
        shareClient.getLifecycleListener().onResume();
    }

    /**
     * Empty override that does not call super, so the base class's restoring of view state is
     * skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        /** Do nothing */
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onSaveInstanceState"});
        super.onSaveInstanceState(outState);
        shareClient.getLifecycleListener().onSaveInstanceState(outState);
    }

    @Override
    protected void onStop()
    {
        Logger.debugWithArgs("SocialShareActivity", new Object[]{"onStop"});
        super.onStop();
        shareClient.getLifecycleListener().onStop();
    }

    /**
     * Any failure while loading, including a missing file that makes getImageCache return null,
     * gives null instead of an exception.
     */
    private Drawable createThumbnail()
    {
        try
        {
            return new BitmapDrawable(getResources(), getImageCache().getBitmap());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void postShare()
    {
        if (postButton != null)
        {
            // Clears the post toggle so it does not stay checked after a tap.
            postButton.setChecked(false);
        }
        
        ScaledImage image = getImageCache();
        // With no file at the media path there is nothing to share, and the method returns without
        // a message.
        if (image == null)
        {
            return;
        }

        // if the progress box is already being displayed,
        // then do not open another one:
        if(progressDialog != null && progressDialog.isShowing())
        {
            return;
        }

        // The network check comes after the image and dialog checks, so the message appears only
        // when a post could otherwise start.
        if(!ServerClient.isNetworkConnected(this))
        {
            MessageUtils.showMessage(this, getString(ResourceIds.check_network_connection));
            return;
        }

        SharePlatform.ResultCallback onResultListener = new SharePlatform.ResultCallback()
        {
            @Override
            public void onResult(SharePlatform client, boolean success)
            {
                // Results from any platform object other than the current one skip the toast,
                // broadcast and log, but still dismiss the dialog and finish.
                if (shareClient == client)
                {
                    final String networkName = network.name();
                
	                // On failure the toast is the failure string formatted with the network name,
	                // followed on a new line by the network-or-smaller-size advice string.
	                String resultMsg = success
	                        ? String.format(getString(ResourceIds.successfully_posted_on), networkName)
	                        : String.format(getString(ResourceIds.failed_to_post_on), networkName) + "\n" + 
	                        	getString(ResourceIds.check_network_connection_or_choose_smaller_size);
	                DialogUtils.showToast(SocialShareActivity.this, resultMsg);

	                ShareBroadcaster.sendShareComplete(SocialShareActivity.this, networkName, "ShareDialog", success);

	                if(success)
	                {
	                    // Any network other than Facebook is logged as "twitter".
	                    DebugLog.logShare(network == ShareNetwork.Facebook ? "facebook" : "twitter", shareLocation);
	                }
                }
                
                if(progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                finish();
            }
        };

        // Empty text is posted when there is no text field, as on the Facebook path.
        shareClient.sharePhoto(image, textInput == null ? "" : textInput.getText().toString(), onResultListener);

        // get the post string and start progress bar while posting:
        final String postingMessage = getString(ResourceIds.posting);
        // The dialog stays until the result callback or onDestroy dismisses it, and while it
        // shows, further postShare calls return early.
        progressDialog = DialogUtils.showProgressDialog(this, postingMessage);
    }

    /**
     * Builds the ScaledImage only on first use and keeps it; if the file is missing it returns
     * null and tries again on the next call.
     */
    private ScaledImage getImageCache()
    {
        if (imageCache != null) 
        {
            return imageCache;
        }

        File file = new File(mediaUri.getPath());
        if (file.exists())
        {
            imageCache = new ScaledImage(file, 4000000);
        }

        return imageCache;
    }
}
