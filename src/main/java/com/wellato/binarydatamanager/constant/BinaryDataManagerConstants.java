package com.wellato.binarydatamanager.constant;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * States of a binary record in the blob store table, their names for logging, and the shared
 * values of the download and template code.
 */
public class BinaryDataManagerConstants {

    public static final int DOWNLOAD_NOT_STARTED = 0;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_PAUSED = 2;
    public static final int DOWNLOAD_ERRORED = 3;
    public static final int FILE_AVAILABLE = 4;
    public static final int UPLOAD_ACCEPTED = 5;
    public static final int UPLOAD_IN_PROGRESS = 6;
    public static final int DELETE_ACCEPTED = 7;
    public static final int DELETE_IN_PROGRESS = 8;

    public static final HashMap<Integer, String> states = new HashMap<Integer, String>();

    static {
        states.put(DOWNLOAD_NOT_STARTED, "DOWNLOAD_NOT_STARTED");
        states.put(DOWNLOAD_STARTED, "DOWNLOAD_STARTED");
        states.put(DOWNLOAD_PAUSED, "DOWNLOAD_PAUSED");
        states.put(DOWNLOAD_ERRORED, "DOWNLOAD_ERRORED");
        states.put(FILE_AVAILABLE, "FILE_AVAILABLE");
        states.put(UPLOAD_ACCEPTED, "UPLOAD_ACCEPTED");
        states.put(UPLOAD_IN_PROGRESS, "UPLOAD_IN_PROGRESS");
        states.put(DELETE_ACCEPTED, "DELETE_ACCEPTED");
        states.put(DELETE_IN_PROGRESS, "DELETE_IN_PROGRESS");
    }

    /**
     * A zero-length chunk buffer marks the end of the input for the persister.
     */
    public static final byte[] EMPTY_BUFFER = new byte[0];

    /**
     * Matches ${name} placeholders of a template; group 2 is the name.
     */
    public static final Pattern DOLLAR_VARIABLE_PATTERN = Pattern.compile("(\\$\\{([^}]+)\\})");
}
