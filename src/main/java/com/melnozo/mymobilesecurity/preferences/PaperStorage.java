/*
 * Holds the key name for a stored FAQ list; nothing else is defined.
 */
package com.melnozo.mymobilesecurity.preferences;

public class PaperStorage {

    public static final String FAQ_LIST = "faq_list";
}
