/*
 * Defines the Activity callbacks that a share platform needs forwarded from its host Activity, so
 * the Activity can relay everything from onCreate to onActivityResult to one object. EMPTY is a
 * do-nothing implementation.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks.
 */
public interface LifecycleListener {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onResume();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Shared stateless instance whose methods all do nothing, for use wherever a listener is
     * required but none of the callbacks matter.
     */
    LifecycleListener EMPTY = new LifecycleListener() {
        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    };
}
