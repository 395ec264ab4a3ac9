/*
 * Runs a chain of effect processors over one bitmap on a shared single background thread and hands
 * the result to a listener on the main thread. Each processor receives the previous output. With
 * copyInput the input is copied first, and each intermediate bitmap that a processor replaces is
 * recycled. A copy of the output after the first processor can be kept and delivered with the
 * result. The work runs under the StickerRegistry lock, and cancelling the task drops the
 * listener.
 */
package com.calridor.framework;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.calridor.utilities.AsyncUtils;
import com.calridor.utilities.Logger;

import app.core.packs.effects.EffectHost;
import app.core.packs.effects.EffectProcessor;

public class ApplyEffectsTask extends AsyncTask<Bitmap, Void, Bitmap> {
	/**
	 * With a single thread, tasks run on this executor execute one at a time in submit order.
	 */
	public final static Executor EXECUTOR = Executors.newFixedThreadPool(1,
			AsyncUtils.newThreadFactory("ApplyEffectsTask"));

	private EffectProcessor[] effects;
	private boolean copyInput;
	protected Bitmap firstStepBitmap;
	protected boolean keepFirstStep;
	private volatile EffectsResultListener listener;

	public interface EffectsResultListener {
		public void onStart();

		public void onResult(Bitmap resultBitmap, Bitmap firstStepBitmap,
				boolean forCache);
	}

	public void setListener(EffectsResultListener listener) {
		this.listener = listener;
	}

	public ApplyEffectsTask(EffectProcessor[] effects,
			boolean copyInput, boolean cacheFirstStep) {
		super();
		this.effects = effects;
		this.copyInput = copyInput;
		this.keepFirstStep = cacheFirstStep;
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected void onPostExecute(Bitmap resultBitmap) {
		// The listener is cleared before the call so a result is delivered at most once.
		EffectsResultListener l = listener;
		listener = null;
		if (l != null) {
			l.onResult(resultBitmap, firstStepBitmap, keepFirstStep);
		}
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		Bitmap orig = params[0];
		if (orig == null) {
			return null;
		}
		synchronized (StickerRegistry.getLock()) {
			if (!isCancelled()) {
				Logger.debug("ApplyEffectsTask start thread "
						+ Thread.currentThread().getId());
				// Without copyInput the effects may change the caller's bitmap in place.
				Bitmap res = copyInput ? orig.copy(orig.getConfig(), true)
						: orig;
				EffectHost host = new EffectHost(StickerRegistry.getInstance()
						.getContext(), this);
				for (int i = 0; i < effects.length; ++i) {
					if (isCancelled()) {
						// With copyInput, res starts as a copy, so recycling it spares the
						// caller's bitmap.
						if (copyInput) {
							res.recycle();
						}
						return null;
					}
					EffectProcessor extensionEffect = effects[i];
					if (extensionEffect != null) {
						long start = System.currentTimeMillis();
						Bitmap tmpBitmap = extensionEffect.apply(host, res);
						if (tmpBitmap != res) {
							if (copyInput) {
								res.recycle();
							}
							res = tmpBitmap;
						}
						Logger.debug("Apply effect "
								+ extensionEffect.getName()
								+ " takes "
								+ (System.currentTimeMillis()
										- start));
						// Index 0 is the first slot; if that slot is null, no first-step copy is
						// made.
						if (i == 0) {
							if (keepFirstStep && !isCancelled()) {
								firstStepBitmap = res.copy(res.getConfig(),
										false);
							}
						}
					}
				}
				return res;
			}
		}
		// Reached when the task was cancelled before the lock was taken.
		return null;
	}
}
