package com.ixdetec.bqmmsdk.sdk.stats;

import com.ixdetec.bqmmsdk.stats.events.EventManager;

/**
 * The facade's events, recorded and uploaded by the engine's EventManager.
 */
public class EventTracker {

	public enum EventType {
		clickSendButton,
	}

	/**
	 * Starts the upload loop of the recorded events.
	 */
	public static void init() {
		EventManager.uploadEvents();
	}

	public static void track(String event) {
		EventManager.countEvent(event);
	}
}
