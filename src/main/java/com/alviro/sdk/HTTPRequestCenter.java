/*
 * Runs HTTPRequest objects on a small thread pool and reports each one's progress to an optional
 * Callback. performRequest wraps a request in an HTTPTask with a Handler bound to this center,
 * records it in two maps (task to callback, request to task) and submits it. The task's messages
 * come back through handleMessage, which calls the callback and, on any final outcome, drops both
 * map entries. A null request, a request already in flight or a pool overflow is answered with
 * requestRejected instead of being run.
 */
package com.alviro.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HTTPRequestCenter implements Handler.Callback, RejectedExecutionHandler {

	interface Callback {
		void requestStarted(HTTPRequest request);
		void requestCompleted(HTTPRequest request, HTTPResponse response);
		void requestFailed(HTTPRequest request, Exception e);
		void requestCancelled(HTTPRequest request);
		void requestRejected(HTTPRequest request);
	}

	// properties
	private static final int TIMEOUT = 10; // seconds
	private static final int QUEUE_CAPACITY = 2;
	/**
	 * For example, one processor gives a core size of 1 and a maximum of 2, while four processors
	 * give 2 and 4.
	 */
	private static final int CORE_POOL_SIZE =
			Math.min(2,
					Runtime.getRuntime().availableProcessors());
	private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;

	private ThreadPoolExecutor requestsExecutor;
	private Map<HTTPTask, Callback> tasksCallbacks;
	private Map<HTTPRequest, HTTPTask> requestsTasks;

	public HTTPRequestCenter() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Starting.");
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, String.format(
                    Locale.US,
                    "Config: corePoolSize: %d, maxPoolSize: %d, " +
                    "timeout: %d, queueCapacity: %d",
                    CORE_POOL_SIZE, MAX_POOL_SIZE, TIMEOUT, QUEUE_CAPACITY));
        }

		// With core 2, max 4 and a queue of 2, at most 6 tasks are held at once and the 7th goes
		// to rejectedExecution. TIMEOUT is how long an idle thread above the core count waits
		// before it ends.
		requestsExecutor = new ThreadPoolExecutor(
				CORE_POOL_SIZE,
				MAX_POOL_SIZE,
				TIMEOUT, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY, true),
				java.util.concurrent.Executors.defaultThreadFactory(),
				this);

        // core pool threads are created on demand, but reject policy is
        // applied, when submitting a task when all maxPoolSize threads are
        // busy and the workQueue is full
        requestsExecutor.prestartCoreThread();

		tasksCallbacks = new HashMap<HTTPTask, Callback>();
		requestsTasks = new HashMap<HTTPRequest, HTTPTask>();
	}

	public void performRequest(HTTPRequest request, Callback callback) {
		// Submitting the same request again while it is pending is rejected instead of running it
		// twice; a null request is rejected too, and the callback receives null.
		if (request != null && !requestsTasks.containsKey(request)) {
			HTTPTask task = new HTTPTask(request, new Handler(this));
			// Both maps are filled before execute because a rejected task reaches
			// rejectedExecution from inside execute, and that method needs these entries to find
			// the callback and clean up.
			tasksCallbacks.put(task, callback);
			requestsTasks.put(request, task);
			requestsExecutor.execute(task);
		} else {
			if (callback != null) callback.requestRejected(request);
		}
	}

	public void performRequest(HTTPRequest request) {
		performRequest(request, null);
	}

	public void cancelRequest(HTTPRequest request) {
		// A request that already finished, or was never submitted, has no task left to cancel.
		HTTPTask httpTask = requestsTasks.get(request);
		// The task's map entries stay in place until its final message reaches handleMessage.
		if (httpTask != null) httpTask.cancel();
	}

	@Override
	public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
		// The cast holds because performRequest submits only HTTPTask instances to this executor.
		HTTPTask task = (HTTPTask)runnable;
		Callback callback = tasksCallbacks.remove(task);
		requestsTasks.remove(task.getRequest());
		if (callback != null) callback.requestRejected(task.getRequest());
	}

	@Override
	public boolean handleMessage(Message message) {
		// Code 1 marks a start; codes 2, -1 and -2 are final and remove the task from both maps.
		switch (message.what) {
		case 1: // started
			{
				HTTPTask task = (HTTPTask)message.obj;
				// get rather than remove, since the task is still running and its final message
				// will need the callback.
				Callback callback = tasksCallbacks.get(task);
				if (callback != null) callback.requestStarted(task.getRequest());
			}
			break;
		case 2: // succeeded
			{
				Pair<HTTPTask, HTTPResponse> pair = pair(message.obj);
                HTTPTask task = pair.first;
				HTTPResponse response = pair.second;

				Callback callback = tasksCallbacks.remove(task);
				requestsTasks.remove(task.getRequest());
				if (callback != null) callback.requestCompleted(task.getRequest(), response);
			}
			break;
		case -1: // failed
			{
				Pair<HTTPTask, Exception> pair = pair(message.obj);
                HTTPTask task = pair.first;
				Exception e = pair.second;

				Callback callback = tasksCallbacks.remove(task);
				requestsTasks.remove(task.getRequest());
				if (callback != null) callback.requestFailed(task.getRequest(), e);
			}
			break;
		case -2: // cancelled
			{
				HTTPTask task = (HTTPTask)message.obj;
				
				Callback callback = tasksCallbacks.remove(task);
				requestsTasks.remove(task.getRequest());
				if (callback != null) callback.requestCancelled(task.getRequest());
			}
			break;
		default:
			if (Logger.isLoggable(Log.WARN)) {
			    Logger.w(this, String.format(
                        Locale.US, "Unknown message type %d.",
                        message.what));
			}
		}
		
		return true;
	}

	/**
	 * Unchecked cast; the type arguments come from the assignment target, so they must match what
	 * the sender put in message.obj.
	 */
	@SuppressWarnings("unchecked")
	private static <A,B> Pair<A,B> pair(Object obj) {
	    return (Pair<A,B>)obj;
	}
	
}
