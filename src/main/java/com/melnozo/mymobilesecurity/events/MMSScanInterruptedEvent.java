/*
 * Marker event; NotificationController shows the scan-stopped notice.
 */
package com.melnozo.mymobilesecurity.events;

public class MMSScanInterruptedEvent {

	public MMSScanInterruptedEvent() {

	};
}
