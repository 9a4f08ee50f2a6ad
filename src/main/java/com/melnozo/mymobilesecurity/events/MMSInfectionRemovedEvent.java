/*
 * Marker event; NotificationController re-derives notifications only when a database exists.
 */
package com.melnozo.mymobilesecurity.events;

public class MMSInfectionRemovedEvent {

	public MMSInfectionRemovedEvent() {

	};
}
