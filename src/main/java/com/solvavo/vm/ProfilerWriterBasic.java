/*
 * Writes a text trace of function calls to a file during profiling. A single shared writer is
 * created lazily by getInstance and wraps a FileWriter in a BufferedWriter. Each enterFunction and
 * leaveFunction call records the call in its own Profiler and writes the stack level, the function
 * name, the call count or last run time, and then free and total memory. The literal text around
 * each value comes from StringDecoder calls. The profiler's timer is paused around output so that
 * time spent writing is kept out of the measured times. writeSummary writes a memory line and a
 * per-function table of counts and times, then flushes.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.KonyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import decoder.ConstantTableA;
import decoder.ConstantTableB;
import decoder.ConstantTableC;
import decoder.ConstantTableD;
import decoder.StringDecoder;

/**
 * BufferedWriter supplies the write and flush used below, so all output goes to the file opened in
 * the constructor. The constructor is private, so writers come only from getInstance.
 */
public class ProfilerWriterBasic extends BufferedWriter implements ProfilerWriter {

    /**
     * Each writer owns its own Profiler, created in the constructor, which holds the timer and the
     * per-function table that every method here reads.
     */
    private Profiler profiler = null;
    private String filename = null;
    /**
     * Memory figures are divided by this with integer division, so 2,097,152 bytes prints as 2048
     * and 1536 bytes prints as 1.
     */
    private static final long BYTES_PER_KB = 1024;
    private static final String LABEL;
    /**
     * Holds the shared writer. It stays null if construction failed, and destoyInstance sets it
     * back to null.
     */
    private static ProfilerWriter instance = null;
    /**
     * Passed to FileWriter only when a writer is constructed. When true, output is added to an
     * existing file; when false, the file is truncated. It must be set before the first
     * getInstance call to have any effect.
     */
    public static boolean APPEND = false;

    static {
        try {
            Class.forName("");
        } catch (Exception ex) { }
        LABEL = StringDecoder.decodePair("", (char) (ConstantTableB.value() ^ 0x93abfb18), (char) (ConstantTableC.value() ^ 0x87572d3a));
    }

    // Counters used by the opaque guard checks in the methods below.
    public static int guardExpected = 0;
    public static int guardOffset = 1;
    public static int guardModulus = 2;
    public static int guardCounter = 38;


    public static int getGuardBase() {
        return 55;
    }

    public static int getGuardUnit() {
        return 1;
    }


    /**
     * The FileWriter opens or creates the file here, so an IOException reaches getInstance before
     * any Profiler is made.
     */
    private ProfilerWriterBasic(String filename) throws IOException {
        super(new FileWriter(new File(filename), APPEND));
        profiler = new Profiler();
        this.filename = filename;
    }

    /**
     * Returns the shared writer, creating it for the given file path on first use.
     */
    public static ProfilerWriter getInstance(String filePath) {
        // Only the first successful call uses filePath. Later calls return the existing writer
        // whatever path they pass, until destoyInstance clears it.
        if (instance == null) {
            try {
                instance = new ProfilerWriterBasic(filePath);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String encodedString = "";
                int xor1 = ConstantTableC.value() ^ 0x87572d38;
                int xor2 = ConstantTableD.value() ^ 0x194089b6;
                String tag = StringDecoder.decodePair(encodedString, (char) xor1, (char) xor2);
                String log = StringDecoder.decodePair("", (char) (0x93abfb84 ^ ConstantTableB.value()), (char) (ConstantTableD.value() ^ 0x194089b6));
                if (instance != null) {
                    encodedString = "";
                    xor1 = ConstantTableA.value() ^ 0x3d32bcec;
                    xor2 = ConstantTableA.value() ^ 0x3d32bc7c;
                    encodedString = StringDecoder.decodePair(encodedString, (char) xor1, (char) xor2);
                    log += encodedString;
                } else {
                    encodedString = "";
                    xor1 = ConstantTableD.value() ^ 0x19408959;
                    xor2 = ConstantTableA.value() ^ 0x3d32bc70;
                    encodedString = StringDecoder.decodePair(encodedString, (char) xor1, (char) xor2);
                    log += encodedString;
                }
                if (guardCounter * (guardOffset + guardCounter) % guardModulus != 0) {
                    guardCounter = 13;
                    guardOffset = 44;
                }
                // The level-0 log entry is written only after the writer was constructed without
                // error.
                logger.log(0, tag, log);
            } catch (IOException ioe) {
                // On failure, instance stays null, and the logged message ends with the
                // exception's text.
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("",
                        (char) (ConstantTableC.value() ^ 0x87572d63), (char) (ConstantTableD.value() ^ 0x194089bf)),
                        StringDecoder.decodeTriple("", (char) (ConstantTableD.value() ^ 0x19408916), (char) (ConstantTableD.value() ^ 0x1940890d),
                        (char) (ConstantTableD.value() ^ 0x194089b7)) + ioe.toString());
            }
        }
        // Returns null when the file could not be opened, so callers must check before use.
        return instance;
    }

    /**
     * Clears the shared instance.
     */
    public void destoyInstance() {
        // A later getInstance call builds a new writer with a new Profiler and opens the file
        // again under the current APPEND setting.
        instance = null; // Assign instance null that it will reload on next initiate call.
        int modulo = getGuardUnit() + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardCounter = getGuardBase();
            guardExpected = getGuardBase();
        }
    }

    @Override
    public void enterFunction(String fn) {
        // A plain entry is treated as not failed, which selects the second text fragment in the
        // two-argument form.
        this.enterFunction(fn, false);
        int modulo = getGuardUnit() + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardCounter = getGuardBase();
            guardExpected = getGuardBase();
        }
    }

    @Override
    public void enterFunction(String fn, boolean failedUncaught) {
        // pause the profiler while we update its internal data structures
        profiler.pauseTimer();
        // update the profiler internal data structures - don't do any output in critical section
        Profiler.FunctionData activeEntry = profiler.enterFunction(fn);
        // now do output
        write(StringDecoder.decodePair("", (char) (ConstantTableD.value() ^ 0x19408916), (char) (ConstantTableC.value() ^ 0x87572d38))
                + profiler.getStackLevel() + StringDecoder.decodeTriple("", (char) (ConstantTableA.value() ^ 0x3d32bc86), (char) (ConstantTableD.value() ^ 0x1940898f),
                (char) (ConstantTableC.value() ^ 0x87572d3c)));
        write(fn);
        // failedUncaught chooses which of two decoded fragments follows the function name.
        write(StringDecoder.decodePair("", (char) (ConstantTableD.value() ^ 0x194089f4), (char) (ConstantTableD.value() ^ 0x194089b0)) + (failedUncaught ? StringDecoder.decodeTriple("", (char) (ConstantTableC.value() ^ 0x87572d5c), (char) (ConstantTableB.value() ^ 0x93abfb7f),
                (char) (ConstantTableB.value() ^ 0x93abfb1a)) : StringDecoder.decodePair("", (char) (ConstantTableB.value() ^ 0x93abfb77), (char) (ConstantTableB.value() ^ 0x93abfb1b))) + StringDecoder.decodeTriple("", (char) (ConstantTableB.value() ^ 0x93abfbae), (char) (ConstantTableA.value() ^ 0x3d32bc79),
                (char) (ConstantTableD.value() ^ 0x194089b4)));
        int base = getGuardBase();
        if (base * (guardOffset + base) % guardModulus != 0) {
            guardCounter = getGuardBase();
            guardExpected = getGuardBase();
        }
        // The count comes from the entry returned by profiler.enterFunction for this name.
        write(StringDecoder.decodeTriple("", (char) (ConstantTableB.value() ^ 0x93abfb60), (char) (ConstantTableC.value() ^ 0x87572d8f), (char) (ConstantTableB.value() ^ 0x93abfb1b))
                + activeEntry.count
                + StringDecoder.decodePair("", (char) (ConstantTableB.value() ^ 0x93abfb90), (char) (ConstantTableA.value() ^ 0x3d32bc74)));
        // A memory line follows every entry record, so each call adds one memory snapshot to the
        // file.
        writeMemorySummary();
        // finally, resume the profiler
        profiler.resumeTimer();
    }

    @Override
    public String getFilename() {
        String result = this.filename;
        int modulo = guardOffset + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardCounter = getGuardBase();
            guardExpected = 68;
        }
        return result;
    }

    @Override
    public void leaveFunction(String fn) {
        profiler.pauseTimer();
        // The stack level is read before profiler.leaveFunction runs, so the level written is the
        // depth while still inside fn. In enterFunction it is read after entering.
        write(StringDecoder.decodeTriple("", (char) (ConstantTableC.value() ^ 0x87572d5e), (char) (ConstantTableC.value() ^ 0x87572d9e), (char) (ConstantTableB.value() ^ 0x93abfb1f))
                + profiler.getStackLevel()
                + StringDecoder.decodePair("", (char) (ConstantTableD.value() ^ 0x194089be), (char) (ConstantTableB.value() ^ 0x93abfb18)));
        // The returned entry supplies tlastrun below, so it must be taken from this call and not
        // read earlier.
        Profiler.FunctionData activeEntry = profiler.leaveFunction(fn);
        write(fn);
        if (guardCounter * (guardOffset + guardCounter) % guardModulus != 0) {
            guardCounter = 12;
            guardExpected = 28;
        }
        // tlastrun is written after leaving, so it reflects the run of fn that has just ended.
        write(StringDecoder.decodeTriple("", (char) (ConstantTableC.value() ^ 0x87572d5c), (char) (ConstantTableD.value() ^ 0x19408974), (char) (ConstantTableA.value() ^ 0x3d32bc72))
                + activeEntry.tlastrun
                + StringDecoder.decodeTriple("", (char) (ConstantTableD.value() ^ 0x194089c5), (char) (ConstantTableA.value() ^ 0x3d32bc4e), (char) (ConstantTableA.value() ^ 0x3d32bc76)));
        // As in enterFunction, a memory line follows each exit record.
        writeMemorySummary();
        profiler.resumeTimer();
    }

    @Override
    public void pauseProfiler() {
        profiler.pauseTimer();
        int modulo = guardOffset + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardCounter = 28;
            guardExpected = 14;
        }
    }

    @Override
    public void resumeProfiler() {
        profiler.resumeTimer();
        int modulo = guardOffset + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardCounter = 53;
            guardExpected = 10;
        }
    }

    /*
     * Method: write 
     * Description: This method writes the data during profiling timer stops, it will
     *              not considered in data calculation.
     *              
     */
    @Override
    public void write(String str) {
        // Every write pauses the timer, writes, and flushes at once, so each fragment reaches the
        // file right away.
        profiler.pauseTimer();
        try {
            super.write(str);
            flush();
        } catch (IOException e) { }
        profiler.resumeTimer();
    }

    public void writeFunctionSummary() {
        profiler.pauseTimer();
        // The header shows the profiler's total elapsed time before the per-function rows.
        write(StringDecoder.decodePair("", (char) (ConstantTableA.value() ^ 0x3d32bc1e), (char) (ConstantTableD.value() ^ 0x194089b2))
                + profiler.getElapsedTime() + StringDecoder.decodeTriple("", (char) (ConstantTableB.value() ^ 0x93abfb09), (char) (ConstantTableC.value() ^ 0x87572df1), (char) (ConstantTableA.value() ^ 0x3d32bc70)));
        HashMap<String, Profiler.FunctionData> data = profiler.getFunctionData();
        // A null map ends the method before the closing text is written.
        if (data == null) {
            return; // nothing to do
        }
        // Rows come out in HashMap iteration order, which does not follow call order or name
        // order.
        for (String key : data.keySet()) {
            Profiler.FunctionData entry = data.get(key);
            // Names mapped to null are skipped and produce no row.
            if (entry == null) {
                continue;
            }
            // Each row shows the name, the call count, the last run time, and the total time taken
            // from the same entry.
            write(StringDecoder.decodePair("", (char) (ConstantTableC.value() ^ 0x87572dc0), (char) (ConstantTableC.value() ^ 0x87572d3e)) + key
                    + StringDecoder.decodePair("", (char) (ConstantTableA.value() ^ 0x3d32bc2b), (char) (ConstantTableA.value() ^ 0x3d32bc7c)) + entry.count
                    + StringDecoder.decodePair("", (char) (ConstantTableC.value() ^ 0x87572dca), (char) (ConstantTableC.value() ^ 0x87572d32)) + entry.tlastrun
                    + StringDecoder.decodePair("", (char) (ConstantTableD.value() ^ 0x194089be), (char) (ConstantTableD.value() ^ 0x194089b0)) + entry.ttotal
                    + StringDecoder.decodeTriple("", (char) (ConstantTableC.value() ^ 0x87572d2d), (char) (ConstantTableD.value() ^ 0x194089af), (char) (ConstantTableD.value() ^ 0x194089b1)));
        }
        write(StringDecoder.decodeTriple("", (char) (ConstantTableB.value() ^ 0x93abfb10), (char) (ConstantTableA.value() ^ 0x3d32bca4), (char) (ConstantTableB.value() ^ 0x93abfb1c)));
        int base = getGuardBase();
        if ((base * (guardOffset + base)) % guardModulus != 0) {
            guardCounter = getGuardBase();
            guardExpected = 13;
        }
        profiler.resumeTimer();
    }

    public void writeMemorySummary() {
        // The memory text is built in one StringBuilder, so it goes out as a single write with one
        // pause and one flush.
        StringBuilder sb = new StringBuilder();
        if (guardCounter * (getGuardUnit() + guardCounter) % guardModulus != 0) {
            guardCounter = getGuardBase();
            guardExpected = getGuardBase();
        }
        sb.append(StringDecoder.decodeTriple("", (char) (ConstantTableD.value() ^ 0x19408910), (char) (ConstantTableD.value() ^ 0x19408964), (char) (ConstantTableB.value() ^ 0x93abfb1a)));
        // Free memory comes first and total memory second, both in whole kilobytes.
        sb.append(profiler.getFreemem() / BYTES_PER_KB).append(StringDecoder.decodePair("", (char) (ConstantTableD.value() ^ 0x194089b4), (char) (ConstantTableD.value() ^ 0x194089b6)));
        sb.append(profiler.getTotalmem() / BYTES_PER_KB).append(StringDecoder.decodePair("", (char) (ConstantTableC.value() ^ 0x87572d61), (char) (ConstantTableA.value() ^ 0x3d32bc73)));
        write(sb.toString());
    }

    @Override
    public void writeSummary() {
        // The summary order is a header, the current memory, then the function table.
        write(StringDecoder.decodePair("", (char) (ConstantTableA.value() ^ 0x3d32bc7e), (char) (ConstantTableB.value() ^ 0x93abfb1c)));
        writeMemorySummary();
        int modulo = guardOffset + guardCounter;
        if ((modulo * guardCounter) % guardModulus != guardExpected) {
            guardExpected = 24;
            guardCounter = 52;
        }
        writeFunctionSummary();
        try {
            // The write calls already flush, but this final flush still runs with any failure
            // ignored.
            flush();
        } catch (IOException e) { }
    }
}
