package com.solvavo.libintf;

import java.util.Hashtable;

/**
 * A library that also hands the scripts a table of constants.
 */
public interface LibraryWithConstants extends Library {
    Hashtable getConstants();
}
