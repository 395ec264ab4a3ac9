package com.calridor.express;

import android.app.Activity;

/**
 * Base of the app's own editing screens.
 */
public class BaseActivity extends Activity {
}
