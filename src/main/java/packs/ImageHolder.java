/*
 * Keeps one rendered bitmap for a generator, along with a list of change listeners. render calls
 * the generator with no destination bitmap, stores the result, or PLACEHOLDER when it fails, and
 * returns it. recycle clears the stored bitmap, and notifyChanged calls every listener with this
 * holder. The bitmap is volatile and the listeners are kept in a CopyOnWriteArrayList, so
 * rendering on one thread while listeners change on another needs no lock.
 */
package packs;

import android.content.Context;
import android.graphics.Bitmap;

import app.font.asset.BitmapGenerator;
import app.font.asset.TransformOptions;

import com.calridor.utilities.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thumbnail: ThumbnailLoader renders it from its source on its worker and tells the listeners
 * (the views showing it) when it changes. A holder with listeners is referenced.
 */
public class ImageHolder {
	public interface OnChangeListener {
		void onChanged(ImageHolder holder);
	}

	/**
	 * The bitmap of a holder whose source gave nothing, e.g. a file not downloaded yet. It is
	 * not rendered again until released.
	 */
	public static final Bitmap PLACEHOLDER = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	private final BitmapGenerator source;
	private final String name;
	private volatile Bitmap bitmap;
	/**
	 * Copy-on-write lets notifyChanged iterate while listeners are added or removed, even from
	 * inside onChanged.
	 */
	private final List<OnChangeListener> listeners = new CopyOnWriteArrayList<OnChangeListener>();

	public ImageHolder(BitmapGenerator source, String name) {
		this.source = source;
		this.name = name;
	}

	public ImageHolder(BitmapGenerator source) {
		// With no name, render's error log shows "null" in its place.
		this(source, null);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void addListener(OnChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnChangeListener listener) {
		listeners.remove(listener);
	}

	public boolean isReferenced() {
		return !listeners.isEmpty();
	}

	/**
	 * Renders the source at most width x height, keeps and returns the result.
	 */
	public Bitmap render(Context context, int width, int height) {
		Bitmap result = null;
		try {
			// Each call uses a fresh TransformOptions and no destination bitmap. An IOException is
			// logged and then treated like a null result.
			result = source.generate(context, null, width, height, new TransformOptions());
		} catch (IOException e) {
			Logger.error("Render " + name + " " + e);
		}
		// A failed or empty render still stores a non-null bitmap, so null from getBitmap means
		// "not rendered" and PLACEHOLDER means "rendered to nothing".
		bitmap = result != null ? result : PLACEHOLDER;
		return bitmap;
	}

	/**
	 * Drops the bitmap, so that the next request renders it again.
	 */
	public void recycle() {
		// Only the reference is dropped; Bitmap.recycle is not called here.
		bitmap = null;
	}

	public void notifyChanged() {
		for (OnChangeListener listener : listeners) {
			listener.onChanged(this);
		}
	}
}
