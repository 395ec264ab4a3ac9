/*
 * Process-wide loader that renders ImageHolder thumbnails on one background HandlerThread and
 * keeps them in a size-bounded cache ordered by insertion. Requests arrive as messages: codes 1
 * and 2 render a holder that has no bitmap, and code 4 releases one. After a code 1 or code 4
 * message the holder is told on the main thread that it changed. When the image document changes
 * or loads, pending renders are dropped and each cached EffectLabel is released. init supplies the
 * application context used for rendering and sets the memory budget.
 */
package com.calridor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedHashSet;

import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.Logger;

import packs.EffectLabel;
import packs.ImageHolder;

public class ThumbnailLoader implements ImageEventHub.ImageChangeListener,
		ImageEventHub.ImageLoadListener {
	private Handler workerHandler = null;
	/**
	 * Created without a Looper argument, so getInstance must first run on a thread that has one,
	 * normally the main thread.
	 */
	private Handler mainHandler = new Handler();
	private static volatile ThumbnailLoader instance = null;

	/**
	 * Budget in bytes as estimated by sizeOf; init replaces this default.
	 */
	int maxSize = 1000000;
	int currentSize = 0;
	private Context appContext;
	/**
	 * Insertion order is eviction order: trimCache frees from the oldest entry.
	 */
	private final LinkedHashSet<ImageHolder> cache = new LinkedHashSet<ImageHolder>();

	private ThumbnailLoader() {
		HandlerThread workerThread = new HandlerThread("thumbnail_loader");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper(),
				new Handler.Callback() {
					ImageHolder current = null;

					@Override
					public boolean handleMessage(Message msg) {
						boolean run = false;
						switch (msg.what) {
						// 1: load only while still referenced, 2: load unconditionally
						case 1:
						case 2: {
							ImageHolder holder = current = (ImageHolder) msg.obj;
							// A holder that already has a bitmap is skipped for both codes, and
							// for code 1 an unreferenced holder is skipped too.
							run |= (holder.getBitmap() == null);
							if (msg.what == 1) {
								run &= holder.isReferenced();
							}
							if (run) {
								loadThumbnail(holder, msg.arg1, msg.arg2);
							}
							// Forced true so the message counts as handled whether or not
							// rendering ran.
							run = true;
						}
							break;
						// 4: release the holder's bitmap
						case 4: {
							ImageHolder holder = current = (ImageHolder) msg.obj;
							if (holder.getBitmap() != null) {
								run = true;
							}
							if (run) {
								removeItem(holder);
							}
							run = true;
						}
						default:
							break;
						}

						if (current != null && msg.what != 2) {
							mainHandler
									.post(new ThumbnailNotifyTask(current));
						}
						return run;
					}
				});

		ImageEventHub.getInstance().addImageChangeListener(this);
		ImageEventHub.getInstance().addImageLoadListener(this);
	}

	private void clearMessages() {
		// Only render requests are dropped; queued releases (code 4) still run.
		workerHandler.removeMessages(1);
		workerHandler.removeMessages(2);
	}

	public static ThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}

	private void removeItem(ImageHolder holder) {
		synchronized (cache) {
			if (cache.contains(holder)) {
				Bitmap bmp = holder.getBitmap();
				if (bmp != null) {
					currentSize -= sizeOf(bmp);
					cache.remove(holder);
				}
			}
		}
		// The holder is recycled even when it was not in the cache.
		holder.recycle();
	}

	private void reloadAll(ImageDocument doc) {
		if (doc != null) {
			EffectLabel.updateBitmap(doc.getCurrentBitmap());
		}
		clearMessages();
		// Copied first because releaseItem removes entries from cache, which would break iteration
		// over the live set.
		LinkedHashSet<ImageHolder> cacheSnapshot = new LinkedHashSet<ImageHolder>();
		synchronized (cache) {
			for (ImageHolder ih : cache) {
				if (ih instanceof EffectLabel) {
					cacheSnapshot.add(ih);
				}
			}
		}
		for (ImageHolder ih : cacheSnapshot) {
			releaseItem(ih);
		}
	}

	public void clearCache() {
		clearMessages();
		synchronized (cache) {
			for (ImageHolder ih : cache) {
				ih.recycle();
			}
			cache.clear();
			currentSize = 0;
		}
	}

	@Override
	public void onImageChanged(ImageDocument doc) {
		reloadAll(doc);
	}

	@Override
	public void onImageLoaded(ImageDocument doc) {
		reloadAll(doc);
	}

	/**
	 * Called with the cache lock held. Frees at least restSize bytes once the total would pass
	 * maxSize: first it drops entries without a bitmap, then unreferenced entries oldest first,
	 * then any entry oldest first. For example, with maxSize 1000, currentSize 900 and a 200-byte
	 * bitmap, 200 bytes are freed.
	 */
	private void trimCache(int restSize) {
		if (currentSize + restSize <= maxSize)
			return;

		Iterator<ImageHolder> itNull = cache.iterator();
		while (itNull.hasNext()) {
			ImageHolder ih = itNull.next();
			if (ih.getBitmap() == null) {
				Logger.debugWithTag("EffectsThumbLoader",
						"Recycle item with null bitmap", ih);
				itNull.remove();
			}
		}

		Iterator<ImageHolder> it = cache.iterator();
		boolean freedEnough = false;
		int removeSize = 0;
		while (it.hasNext() && !freedEnough) {
			ImageHolder ih = it.next();
			if (!ih.isReferenced()) {
				Logger.debugWithTag("EffectsThumbLoader",
						"Recycle item with no reference", ih);
				removeSize += sizeOf(ih.getBitmap());
				it.remove();
				ih.recycle();
				if (removeSize >= restSize)
					freedEnough = true;
			}
		}

		Iterator<ImageHolder> it2 = cache.iterator();

		while (it2.hasNext() && !freedEnough) {
			ImageHolder ih = it2.next();
			removeSize += sizeOf(ih.getBitmap());
			it2.remove();
			ih.recycle();
			Logger.debugWithTag("EffectsThumbLoader",
					"Recycle the first item with no reference", ih);
			if (removeSize >= restSize)
				break;
		}

		currentSize -= removeSize;
	}

	private void loadThumbnail(ImageHolder holder, int width, int height) {
		Bitmap res = null;
		synchronized (StickerRegistry.getLock()) {
			if (holder.getBitmap() != null) {
				currentSize -= sizeOf(holder.getBitmap());
			}
			// Rendering takes the StickerRegistry lock that ApplyEffectsTask also holds, so the
			// two do not run at once.
			res = holder.render(appContext, width, height);
		}
		synchronized (cache) {
			// Removing and re-adding moves the holder to the newest end; a null render leaves it
			// out of the cache.
			if (cache.contains(holder)) {
				cache.remove(holder);
			}

			if (res != null) {
				int restSize = sizeOf(res);
				trimCache(restSize);
				currentSize += restSize;
				cache.add(holder);
			}
		}
	}

	private int sizeOf(Bitmap bitmap) {
		// A null or other config counts 4 bytes per pixel; a 100x100 RGB_565 bitmap counts as
		// 20000 bytes.
		int bpp = 4;
		if (bitmap.getConfig() != null) {
			if (bitmap.getConfig() == Bitmap.Config.ARGB_4444
					|| bitmap.getConfig() == Bitmap.Config.RGB_565) {
				bpp = 2;
			} else if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
				bpp = 1;
			} else {
				bpp = 4;
			}
		}
		int size = bitmap.getWidth() * bitmap.getHeight() * bpp;
		return size;
	}

	public void requestThumbnail(ImageHolder holder, int width, int height,
			boolean front, boolean sync) {
		Message msg = Message.obtain();
		// sync selects code 1, which renders only while the holder is referenced and notifies
		// afterwards; code 2 skips both the reference check and the notification.
		if (sync) {
			msg.what = 1;
		} else {
			msg.what = 2;
		}
		msg.obj = holder;
		msg.arg1 = width;
		msg.arg2 = height;
		// A front request jumps ahead of queued ones, so the latest front request runs next.
		if (front) {
			workerHandler.sendMessageAtFrontOfQueue(msg);
		} else {
			workerHandler.sendMessage(msg);
		}
	}

	public void releaseItem(ImageHolder holder) {
		// The holder leaves the cache at once on the caller's thread; the queued code 4 then
		// repeats the removal on the worker and notifies the holder.
		removeItem(holder);
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = holder;
		workerHandler.sendMessage(msg);
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		// A memory class of 64 gives a budget of 64 * 1000 * 1000 / 8 = 8000000 bytes.
		this.maxSize = (int) (DeviceUtils.getMemoryClassMb(context, 2) * 1000f
				* 1000f / 8f);
	}

	private static class ThumbnailNotifyTask implements Runnable {
		private final ImageHolder holder;

		public ThumbnailNotifyTask(ImageHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			holder.notifyChanged();
		}
	}
}
