package com.calridor.express;

import android.app.Activity;
import android.os.Bundle;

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
        new ExpressInitializer().initialize(CalridorExpressApplication.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(R.layout.startup);
    }
}
