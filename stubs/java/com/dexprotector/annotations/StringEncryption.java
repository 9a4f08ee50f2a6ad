/*
 * Stand-in for DexProtector's string-encryption marker annotation (not served by any registry).
 * It marks a class for the protector's build step and does nothing at run time.
 */
package com.dexprotector.annotations;

public @interface StringEncryption {
}
