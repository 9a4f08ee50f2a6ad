/*
 * Checked exception that carries only an optional message and a fixed serialVersionUID.
 */
package com.melnozo.mymobilesecurity.model.inapp;

public class Base64DecoderException extends Exception {
    public static final long serialVersionUID = 1L;

    public Base64DecoderException() { super(); }
    public Base64DecoderException(String s) { super(s); }
}
