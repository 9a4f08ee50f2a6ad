package com.telnolin.android.theftprotection;

/**
 * Thrown to indicate that <code>IkarusSimChangeDetector.initialize</code> has not been called
 * (prior to calling another public <code>IkarusSimChangeDetector</code> method, e.g.
 * <code>registerListener</code>).
 */
public final class IkarusSimChangeDetectorNotInitializedException extends RuntimeException {

	/**
	 * Unchecked, so callers of registerListener and the others need not declare it.
	 */
	public static final long serialVersionUID = 7651676043323786799L;

}
