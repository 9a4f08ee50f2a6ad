/*
 * Wraps the detected Infection; NotificationController shows the malware notice without reading
 * it.
 */
package com.melnozo.mymobilesecurity.events;

import com.telnolin.android.malwaredetection.Infection;

public class MMSInfectionFoundEvent {

	public Infection infection;

	public MMSInfectionFoundEvent(Infection infection) {
		super();
		this.infection = infection;
	}

	public Infection getInfection() {
		return infection;
	}

}
