package com.wellato.logger.util;

import com.wellato.logger.error.LoggerException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Keeps log files ordered oldest first, so the head of the list is always the one to delete when
 * over the limit.
 */
public final class LogFileManager {

    private String logDirectory;
    private String filePrefix = "KonyLogger";
    public int activationCode;

    private LinkedList<String> logFiles;
    private String currentLogFile;
    private int maxFileCount;
    private FileWriter writer = null;

    /**
     * Creates a new instance of LogFileManager.
     *
     * @param logDirectory The logging directory
     * @param maxFileCount Maximum number of log files that can be maintained
     * @param activationCode Activation code stored on this instance
     */
    public LogFileManager(String logDirectory, int maxFileCount,int activationCode) throws LoggerException {
        initialize(logDirectory, maxFileCount,activationCode);
    }

    /**
     * Generates and adds next filename to the existing collection of file names, and returns it.
     */
    private String createLogFileName() {
        // Assumes the directory string ends with a separator, as getLogDirectory in LoggerUtil
        // produces.
        String fileName = getLogDirectory() + filePrefix + TimestampUtil.currentTimestamp() + ".log";
        this.logFiles.addLast(fileName);
        return fileName;
    }

    public void closeWriter() throws LoggerException {
        try {
            // Writer is cleared only after a successful close; on failure the old reference stays.
            if (writer != null) writer.close();
            writer = null;
        } catch (IOException ioe) {
            throw new LoggerException(305, ioe.getMessage(), ioe.getCause());
        }
    }

    /**
     * Directory files are adopted only when their name starts with the prefix and ends in .log,
     * case-insensitively.
     */
    public void initialize(String logDirectory, int maxFileCount,int activationCode)
            throws LoggerException {
        this.logDirectory = logDirectory;
        logFiles = new LinkedList<String>();
        this.maxFileCount = maxFileCount;
        this.activationCode = activationCode;
        // Read all log files in the working directory
        File logDir = new File(getLogDirectory());
        ArrayList<File> logFiles = new ArrayList<File>();

        if (logDir.exists()) {
            File[] files = logDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().toLowerCase(Locale.US).startsWith(filePrefix.toLowerCase(Locale.US))
                        &&
                        files[i].getName().toLowerCase(Locale.US).endsWith(".log".toLowerCase(Locale.US)))
                    logFiles.add(files[i]);
            }
        }
        if (logFiles.size() > 0) {
            File[] logFileArray = logFiles.toArray(new File[logFiles.size()]);
            // Name order equals creation order because names share a prefix followed by a
            // zero-padded timestamp.
            Arrays.sort(logFileArray, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            });

            // Add all files in the directory to the collection of log files
            for (File logFile : logFileArray) this.logFiles.addLast(logFile.getPath());
            // Delete extra files if more than max
            while (this.logFiles.size() > this.maxFileCount)
                new File(this.logFiles.removeFirst()).delete();
        }
        // Create default log file
        this.currentLogFile = this.logFiles.size() == 0 ? createLogFileName() : this.logFiles.getLast();
    }

    public String getCurrentLogFile() {
        return currentLogFile;
    }

    /**
     * Opens lazily in append mode and reuses the same writer until closed.
     */
    public FileWriter getWriter() throws LoggerException {
        String fileName = getCurrentLogFile();
        if (writer != null) return writer;
        try {
            writer = new FileWriter(fileName, true);
        } catch (IOException ioe) {
            throw new LoggerException(304, ioe.getMessage(), ioe.getCause());
        }
        return writer;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    /**
     * Close first so the previous file is flushed before switching; at most one file is removed
     * because each rotation adds exactly one.
     */
    public void rotateLogFile() throws LoggerException {
        closeWriter();
        currentLogFile = createLogFileName();
        writer = getWriter();
        // Delete extra files if more than max
        if (this.logFiles.size() > this.maxFileCount)
            new File(this.logFiles.removeFirst()).delete();
    }
}
