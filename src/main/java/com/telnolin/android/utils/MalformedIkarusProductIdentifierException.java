package com.telnolin.android.utils;

/**
 * Thrown if an IKARUS product ID is invalid.
 **/
public final class MalformedIkarusProductIdentifierException extends RuntimeException {
    public static final long serialVersionUID = 3899350604488637877L;

    /**
     * The message quotes the rejected ID, so surrounding whitespace stays visible.
     */
    public MalformedIkarusProductIdentifierException(String productId) {
        super("Invalid product ID \"" + productId + "\"");
    }
}
