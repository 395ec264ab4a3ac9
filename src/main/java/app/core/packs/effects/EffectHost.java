/*
 * Wraps the context an EffectProcessor needs; EffectItem.apply takes it from getContext and passes
 * it to process.
 */
package app.core.packs.effects;

import android.content.Context;
import android.os.AsyncTask;

/**
 * What an EffectProcessor runs in: the app's context, inside the given task that applies the
 * effects.
 */
public class EffectHost {
    private final Context context;

    public EffectHost(Context context, AsyncTask<?, ?, ?> task) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
