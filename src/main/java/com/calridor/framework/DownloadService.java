/*
 * Runs download requests in two serial lanes: intents with action download.pack use lane 0, and
 * all other actions use lane 1. Each lane has at most one running DownloadTask plus a queue of
 * waiting intents. When a task finishes on the main thread, it starts the next queued intent of
 * its lane, or tries to stop the service if both lanes are idle. Each task asks StickerRegistry to
 * download a pack and reports to the ResultReceiver carried in the intent with codes 1, 2 and 3.
 */
package com.calridor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.client.ClientProtocolException;

import com.calridor.utilities.AsyncUtils;
import com.calridor.utilities.Logger;

import packs.Pack;

public class DownloadService extends Service {

	/**
	 * Index 0 and 1 are the lanes chosen in onStartCommand; both arrays are touched only from
	 * onStartCommand and onPostExecute, which run on the main thread.
	 */
	private final LinkedList<Intent>[] pendingIntents = new LinkedList[] {
			new LinkedList<Intent>(), new LinkedList<Intent>() };
	private final DownloadTask[] runningTasks = new DownloadTask[2];
	/**
	 * Newest start id seen, so that stopSelf does nothing once a later start command has arrived.
	 */
	private int lastStartId;

	@Override
	public void onDestroy() {
		Logger.debug("DownloadService onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The startId travels in the intent so a queued intent can be started with its own id
		// later.
		intent.putExtra("download.start.id", startId);
		lastStartId = startId;
		String action = intent.getAction();
		// Any other action, including null, goes to lane 1.
		int idx = "download.pack".equals(action) ? 0 : 1;
		if (runningTasks[idx] != null) {
			pendingIntents[idx].add(intent);
		} else {
			startTask(idx, intent, startId, action);
		}
		// Not sticky: if the process is killed, the system does not recreate the service just to
		// resume these requests.
		return START_NOT_STICKY;
	}

	private void startTask(int idx, Intent intent, int startId, String action) {
		DownloadTask task = new DownloadTask(startId, action);
		AsyncUtils.executeTask(task, intent);
		// Marking the lane busy after executeTask is still in time, because onPostExecute also
		// runs on the main thread and cannot interleave.
		runningTasks[idx] = task;
	}

	private class DownloadTask extends AsyncTask<Intent, Void, Void> implements
			Pack.DownloadCallback {
		private final int startId;
		private final String action;
		private ResultReceiver resultReceiver;
		private Bundle resultBundle;

		public DownloadTask(int startId, String action) {
			this.startId = startId;
			this.action = action;
		}

		@Override
		protected Void doInBackground(Intent... params) {
			Logger.verbose("DownloadService downloadPack", action, "startId",
					startId);
			Intent intent = params[0];
			resultReceiver = intent
					.getParcelableExtra("com.calridor.OMatic.extra.result.receiver");
			resultBundle = new Bundle();
			boolean succeeded = false;
			try {
				String packId = intent
						.getStringExtra("download.pack.aid");
				// The type defaults to -1 when absent and is echoed back unchanged in the result.
				int downloadType = intent.getIntExtra("download.type", -1);
				resultBundle.putString("download.pack.aid", packId);
				resultBundle.putInt("download.type", downloadType);
				// Any exception, caught or not, leaves succeeded false so the finally block sends
				// code 2; only the three caught types add download_error_msg.
				StickerRegistry.getInstance().download(packId, this);
				succeeded = true;
			} catch (SecurityException e) {
				Logger.error("DownloadService downloadPack " + e.toString());
				resultBundle.putString("download_error_msg",
						e.getMessage());
			} catch (ClientProtocolException e) {
				Logger.error("DownloadService downloadPack " + e.toString());
				resultBundle.putString("download_error_msg",
						e.getMessage());
			} catch (IOException e) {
				Logger.error("DownloadService downloadPack " + e.toString());
				resultBundle.putString("download_error_msg",
						e.getMessage());
			} finally {
				// 1 reports success, 2 reports failure
				if (resultReceiver != null) {
					if (succeeded) {
						resultReceiver.send(1, resultBundle);
					} else {
						resultReceiver.send(2, resultBundle);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			int idx = "download.pack".equals(action) ? 0 : 1;
			runningTasks[idx] = null;
			Intent next = pendingIntents[idx].poll();
			if (next != null) {
				// The queued intent still carries the start id that onStartCommand stored in it.
				int startId = next.getIntExtra("download.start.id", -1);
				Logger.verbose("DownloadService start next task with id",
						startId);
				startTask(idx, next, startId, action);
			} else if (runningTasks[1 - idx] == null) {
				Logger.verbose("DownloadService try to stop with id", lastStartId);
				// With both slots idle, stopSelf(lastStartId) stops the service only if no newer
				// start command has arrived since.
				stopSelf(lastStartId);
			}
		}

		@Override
		public void onComplete() {
			if (resultReceiver != null) {
				// Code 3 uses the same bundle that is later sent with 1 or 2, so by then it
				// already holds the pack id and type.
				resultReceiver.send(3, resultBundle);
			}
		}
	}
}
