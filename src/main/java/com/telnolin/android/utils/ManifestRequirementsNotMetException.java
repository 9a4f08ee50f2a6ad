package com.telnolin.android.utils;

/**
 * Thrown if not all manifest requirements are met.
 **/
public final class ManifestRequirementsNotMetException extends RuntimeException {
    public static final long serialVersionUID = -3707433855995763111L;

    /**
     * The message is a fixed prefix followed by the unmet requirement.
     */
    public ManifestRequirementsNotMetException(String description) {
        super("IKARUS SDK manifest does not meet requirement: " + description);
    }
}
