package com.calridor.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calridor.utilities.ActivityResultHelper;

import io.binstream.github.demo.tw.R;

/**
 * The launcher. It starts the app once per process and offers one button for each top-level
 * screen.
 */
public class StartupActivity extends Activity {

    /**
     * Runs the app's start-up once per process. Screens that can be opened without this activity
     * (EditActivity) call it too.
     */
    public static void initialize() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(R.layout.startup);
        findViewById(R.id.start_edit).setOnClickListener(v -> ActivityResultHelper.startGrab(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image opens in the editor.
        ActivityResultHelper.handleResult(requestCode, resultCode, data, this, null, CalridorExpressActivity.class);
    }
}
