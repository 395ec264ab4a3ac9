/*
 * EffectItem implements this; its apply just calls process with the host's context and returns the
 * bitmap it was given.
 */
package app.core.packs.effects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An effect that turns a bitmap into its styled version.
 */
public interface EffectProcessor {

    String getName();

    Bitmap process(Context context, Bitmap image);

    /**
     * As process, run inside the host's task.
     */
    Bitmap apply(EffectHost host, Bitmap image);
}
