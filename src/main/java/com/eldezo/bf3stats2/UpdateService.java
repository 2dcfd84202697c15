/*
 * Started service that launches a WidgetUpdateTask and returns START_NOT_STICKY, so the system
 * does not restart it after killing it.
 */
package com.eldezo.bf3stats2;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.eldezo.bf3stats2.cache.ProgressListener;
import com.eldezo.bf3statsfetch.PlayerIdentity;

public class UpdateService extends Service {
	final ProgressListener listener = new NoOpProgressListener();

	/**
	 * Static and volatile, so the running task is seen across service instances and threads and
	 * repeated starts can skip while it runs.
	 */
	private static volatile WidgetUpdateTask currentTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startFetch(intent);
		return Service.START_NOT_STICKY;
	}

	private class NoOpProgressListener implements ProgressListener {
		@Override
		public void reportProgress(PlayerIdentity player, String name, double value) {
		}
	}


	/**
	 * Starts a new update task unless one is still running.
	 */
	private void startFetch(Intent intent) {
			// A task that is PENDING or RUNNING blocks a new one.
			if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
				currentTask = new WidgetUpdateTask(this);
				currentTask.execute((Void)null);
			}
	}
}
