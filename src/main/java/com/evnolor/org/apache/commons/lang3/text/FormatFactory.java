/*
 * Returns a Format for a name, an argument string and a Locale.
 */
package com.evnolor.org.apache.commons.lang3.text;

import java.text.Format;
import java.util.Locale;

public interface FormatFactory {
    Format getFormat(String name, String arguments, Locale locale);
}
