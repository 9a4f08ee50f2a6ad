package com.melnozo.mymobilesecurity.events;

import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;
import com.melnozo.mymobilesecurity.controller.AntiVirusController.ScanEventType;
import com.melnozo.mymobilesecurity.state.ScanState;

/**
 * Posted while a scan runs. NotificationController ignores the payload and shows progress only
 * when a database exists.
 */
public class MMSScanningEvent {

	/**
	 * The only constructor overwrites every field, so these defaults are never seen and a null
	 * argument stays null.
	 */
	public long startTime = 0;
	public ScanEventType scanEventType = ScanEventType.FULL_SCAN;
	public ScanState state = ScanState.IDLE;
	public ScanEvent scanEvent;
	public ScanProgress scanProgress;

	public MMSScanningEvent(long startTime, ScanState state, ScanEvent scanEvent, ScanEventType scanEventType, ScanProgress scanProgress) {
		super();
		this.startTime = startTime;
		this.state = state;
		this.scanEvent = scanEvent;
		this.scanEventType = scanEventType;
		this.scanProgress = scanProgress;
	}

	/**
	 * @return the scanEvent
	 */
	public ScanEvent getScanEvent() {
		return scanEvent;
	}

	/**
	 * @return the scanEventType
	 */
	public ScanEventType getScanEventType() {
		return scanEventType;
	}

	/**
	 * @return the scanProgress
	 */
	public ScanProgress getScanProgress() {
		return scanProgress;
	}

	public long getSartTime() {
		return startTime;
	}

	/**
	 * @return the state
	 */
	public ScanState getState() {
		return state;
	}

	/**
	 * @param scanEvent
	 *            the scanEvent to set
	 */
	public void setScanEvent(ScanEvent scanEvent) {
		this.scanEvent = scanEvent;
	}

	/**
	 * @param scanEventType
	 *            the scanEventType to set
	 */
	public void setScanEventType(ScanEventType scanEventType) {
		this.scanEventType = scanEventType;
	}

	/**
	 * @param scanProgress
	 *            the scanProgress to set
	 */
	public void setScanProgress(ScanProgress scanProgress) {
		this.scanProgress = scanProgress;
	}

	public void setSartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(ScanState state) {
		this.state = state;
	}

}
