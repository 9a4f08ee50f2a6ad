/*
 * Marker event with no payload; NotificationController responds by re-deriving notifications from
 * the current state.
 */
package com.melnozo.mymobilesecurity.events;

public class MMSDatabaseCompletedDelayCompletedEvent {

	public MMSDatabaseCompletedDelayCompletedEvent() {

	};
}
