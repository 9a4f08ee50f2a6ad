/*
 * Marker event with no payload; receivers learn only that it was posted.
 */
package com.melnozo.mymobilesecurity.events;

public class MMSScanStartedEvent {

	public MMSScanStartedEvent() {

	};
}
