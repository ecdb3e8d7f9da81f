/*
 * submit queues a RegisterEventsTask on one shared single-thread executor, so submissions run one
 * at a time, in order, off the calling thread. registerEvents returns early on the main thread. It
 * sends a RegisterEventsRequest through SISRequestor only when the app is registered and the store
 * returns pending events.
 */
package com.amazon.device.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

class EventRegistrar {
	static final String TAG = EventRegistrar.class.getSimpleName();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	protected static void registerEvents() {
		if (ThreadUtils.isOnMainThread()) {
			Logger.warn("Registering events must be done on a background thread.");
			return;
		}
		final AppInfo appInfo = new AppInfoBuilder().build();
		if (appInfo.isRegistered()) {
			JSONArray toBeRegisteredEvents = AppEventStore.getInstance().getEventsToRegister();
			if (toBeRegisteredEvents != null) {
				final RegisterEventsRequest request = new RegisterEventsRequest(appInfo, toBeRegisteredEvents);
				new SISRequestor(request).send();
			}
		}
	}

	public void submit() {
		RegisterEventsTask task = new RegisterEventsTask(this);
		EXECUTOR.submit(task);
	}
}
