/*
 * Binds a preference row, then shows or hides its follow_us_on_instagram image according to
 * SizePrefs.isInstagramFollowed. The flag is checked again on every bind, so the row follows the
 * current stored value.
 */
package com.calridor.express;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calridor.utilities.SizePrefs;

import io.binstream.github.demo.tw.R;

/**
 * A Preference that hides its follow icon depending on a stored setting
 */
public class IconPreference extends Preference {

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateIconVisibility(View view) {
        ImageView imageView = view.findViewById(R.id.follow_us_on_instagram);
        // Layouts without this image are left alone. INVISIBLE rather than GONE keeps the icon's
        // space, so the row does not shift.
        if (imageView != null) {
            if (SizePrefs.isInstagramFollowed(getContext())) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        updateIconVisibility(view);
    }
}
