/*
 * Marker event; two NotificationController handlers run for each posted instance.
 */
package com.melnozo.mymobilesecurity.events;

public class MMSScanSafeEvent {

	public MMSScanSafeEvent() {

	};
}
