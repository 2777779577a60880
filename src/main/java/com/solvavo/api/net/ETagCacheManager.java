/*
 * Caches HTTP response bodies on disk, keyed by URL, and keeps their metadata in an ETagCache.
 * initialize must run first, because the other methods dereference eTagCache or cacheDirectory. A
 * write starts with buildCacheEntry, which reads validator headers from a response. prepareWrite
 * then opens a file named from the URL hash, writeStream copies the body into it, and finishWrite
 * closes the file, registers the entry and reopens the file for reading. openCachedEntry serves a
 * stored entry, and clearCacheFile discards a partial one; the static int fields feed arithmetic
 * checks that only reassign counter and residue.
 */
package com.solvavo.api.net;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class ETagCacheManager {

    /**
     * Shared metadata store set by initialize; until then it is null, so any lookup before
     * initialize throws NullPointerException.
     */
    private static ETagCache eTagCache;

    /**
     * Directory that holds the body files; each entry's file is resolved against it by its
     * fileName.
     */
    private static File cacheDirectory;

    // State read and rewritten by the arithmetic checks in this class.
    public static int modulus = 2;
    public static int step;
    public static int counter;
    public static int residue;

    private static final String keyPrefix;

    static {
        counter = 50;
        step = 1;
        try {

            Class.forName("");

        } catch (Exception e) {
            // Always fails; the exception is ignored.
        }
        // With counter 50 and step 1, the check computes 50 * 51 = 2550, and 2550 % 2 is 0, so
        // counter stays 50 and residue keeps its default 0.
        int current = counter;
        if (current * (step + current) % getModulus() != 0) {
            counter = 59;
            residue = 39;
        }
        char c = (char) (XorKeyA.keyA() ^ 0x3d32bcd2);
        char c1 = (char) (XorKeyB.keyB() ^ 0x93abfb5d);
        char c2 = (char) (XorKeyD.keyD() ^ 0x194089b1);
        keyPrefix = StringDecoder.decodeTriple("", c, c1, c2);
    }

    static void initialize(Context context) {
        eTagCache = ETagCache.getETagCacheInstance(context);
        cacheDirectory = new File(KonyFileSystem.getCacheDirectoryPath());
        // The boolean result is ignored, so a directory that cannot be created shows up only as a
        // log line and as later file-open failures.
        ensureCacheDirectory();
    }

    private static boolean ensureCacheDirectory() {
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdirs()) {
                // Reached only when the directory is absent and mkdirs fails; the method logs at
                // level 3 and reports false, and otherwise returns true.
                String tag = StringDecoder.decodePair("", (char) (XorKeyA.keyA() ^ 0x3d32bcdb), (char) (XorKeyC.keyC() ^ 0x87572d39));
                char c = (char) (XorKeyC.keyC() ^ 0x87572d5f);
                int i = XorKeyC.keyC() ^ 0x87572d3d;
                int current = counter;
                if (current * (step + current) % getModulus() != 0) {
                    counter = getOffset();
                    residue = getOffset();
                }
                KonyApplication.getKonyLoggerInstance().log(3, tag, StringDecoder.decodePair("", c, (char) i));
                return false;
            }
        }
        return true;
    }

    static ETagCache.CacheEntry openCachedEntry(String urlAsKey) {
        // A null lookup falls through to the final return null, the same result as a lost file, so
        // callers cannot tell the two cases apart.
        ETagCache.CacheEntry cacheEntry = eTagCache.getCacheData(urlAsKey);
        if (cacheEntry != null) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (XorKeyC.keyC() ^ 0x87572d40), (char) (XorKeyD.keyD() ^ 0x194089b1)), StringDecoder.decodeTriple("", (char) (XorKeyC.keyC() ^ 0x87572d01), (char) (XorKeyC.keyC() ^ 0x87572db2), (char) (XorKeyB.keyB() ^ 0x93abfb18)) + urlAsKey + StringDecoder.decodePair("", (char) (XorKeyC.keyC() ^ 0x87572d38), (char) (XorKeyD.keyD() ^ 0x194089b5)) + cacheEntry.fileName);

            // The File is rebuilt from the stored name on each open, so the path always follows
            // the current cacheDirectory.
            cacheEntry.file = new File(cacheDirectory, cacheEntry.fileName);
            try {
                // The returned entry carries an open stream that the caller must close.
                cacheEntry.inputStream = new FileInputStream(cacheEntry.file);
                return cacheEntry;
            } catch (FileNotFoundException ffe) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char) (XorKeyB.keyB() ^ 0x93abfb5a), (char) (XorKeyC.keyC() ^ 0x87572d53), (char) (XorKeyB.keyB() ^ 0x93abfb1e)), "" + ffe.getMessage());
                int current = counter;
                if ((step + current) * current % modulus != residue) {
                    counter = getOffset();
                    residue = getOffset();
                }

                // The cached file could not be opened, so the entry is removed from eTagCache.
                eTagCache.removeFromCache(urlAsKey);
            }
        }

        return null;
    }

    public static void clearCacheFile(ETagCache.CacheEntry entry) {
        // Accepts a null entry and a null file; only the output stream is closed and the body file
        // deleted, while any metadata already in eTagCache is left in place.
        if (entry == null) return;
        try {
            if (entry.outputStream != null)
                entry.outputStream.close();

        } catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char) (XorKeyC.keyC() ^ 0x87572d79), (char) (XorKeyB.keyB() ^ 0x93abfb64), (char) (XorKeyD.keyD() ^ 0x194089b2)), "" + ioe.getMessage());
            int current = counter;
            if ((step + current) * current % modulus != residue) {
                counter = 67;
                residue = 60;
            }
        }
        // The delete runs even if closing failed, and its boolean result is ignored.
        if (entry.file == null || !entry.file.exists()) return;

        entry.file.delete();
    }

    static ETagCache.CacheEntry prepareWrite(ETagCache.CacheEntry entry) {
        if (entry == null) return null;
        // The name is a decoded prefix followed by the hash of the trimmed, lower-cased URL, so
        // URLs that differ only in case or surrounding spaces share one file; hashCode can be
        // negative, which puts a minus sign in the name.
        entry.fileName = new StringBuffer().append(StringDecoder.decodeTriple("", (char) (XorKeyD.keyD() ^ 0x194089b2), (char) (XorKeyC.keyC() ^ 0x87572da2), (char) (XorKeyC.keyC() ^ 0x87572d3c))).append(entry.url.toLowerCase().trim().hashCode()).toString();
        String tag = StringDecoder.decodeTriple("", (char) (XorKeyA.keyA() ^ 0x3d32bc09), (char) (XorKeyB.keyB() ^ 0x93abfbda), (char) (XorKeyD.keyD() ^ 0x194089b7));
        int i = XorKeyD.keyD() ^ 0x194089bd;
        if ((counter + getStep()) * counter % modulus != getBaseline()) {
            counter = 84;
            residue = 77;
        }
        KonyApplication.getKonyLoggerInstance().log(0, tag, new StringBuilder().append(StringDecoder.decodePair("", (char) i, (char) (XorKeyB.keyB() ^ 0x93abfb18))).append(entry.url).append(StringDecoder.decodeTriple("", (char) (XorKeyA.keyA() ^ 0x3d32bce1), (char) (XorKeyC.keyC() ^ 0x87572d65), (char) (XorKeyC.keyC() ^ 0x87572d3a))).append(entry.fileName).toString());


        entry.file = new File(cacheDirectory, entry.fileName);

        try {
            // FileOutputStream truncates an existing file of that name, so a previous body is lost
            // as soon as this opens, before the new body is written.
            entry.outputStream = new FileOutputStream(entry.file);
            return entry;
        } catch (FileNotFoundException ffe1) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (XorKeyC.keyC() ^ 0x87572db2), (char) (XorKeyD.keyD() ^ 0x194089b0)), "" + ffe1.getMessage());
        }
        // Null here means the file could not be opened for writing, and the entry's outputStream
        // stays unset.
        return null;
    }

    static void writeStream(ETagCache.CacheEntry entry, InputStream inputStream) throws IOException {
        // Closing the buffered wrapper in the finally block also closes entry.outputStream, and
        // the caller's inputStream is closed too, whether the copy succeeds or fails.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(entry.outputStream);
        byte[] data = new byte[4096];
        if ((getOffset() + step) * getOffset() % getModulus() != residue) {
            counter = 5;
            residue = 54;
        }
        try {

            // Copies in chunks of up to 4096 bytes until read returns -1; a read may return fewer
            // bytes than the buffer holds, so only count bytes are written.
            while (true) {
                int count = bufferedInputStream.read(data);
                if (count == -1)
                    break;
                bufferedOutputStream.write(data, 0, count);
            }
            bufferedOutputStream.flush();

        } catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (XorKeyD.keyD() ^ 0x19408936), (char) (XorKeyC.keyC() ^ 0x87572d3d)), "" + ioe.getMessage());
            // Rethrown after logging so the caller sees that the copy failed; the finally block
            // still closes all three streams.
            throw ioe;
        } finally {
            CommonUtil.safeCloseStream(bufferedOutputStream);
            CommonUtil.safeCloseStream(bufferedInputStream);
            CommonUtil.safeCloseStream(inputStream);
        }
    }

    static void finishWrite(ETagCache.CacheEntry entry) {
        try {
            // After writeStream this stream is already closed, and closing a FileOutputStream
            // again has no effect; if closing throws, the method returns before registering the
            // entry.
            if (entry.outputStream != null)
                entry.outputStream.close();
        } catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (XorKeyC.keyC() ^ 0x87572d51), (char) (XorKeyD.keyD() ^ 0x194089b6)), "" + ioe.getMessage());
            return;
        }

        // The entry is added only when its body file exists, so openCachedEntry finds only entries
        // that have a file on disk.
        if (!entry.file.exists()) return;

        // Add/update data in eTagCache.
        eTagCache.addToCache(entry);

        entry.file = new File(cacheDirectory, entry.fileName);
        try {
            // Reopens the finished file so the caller can read the cached body at once; if this
            // fails, the entry stays registered and only a level 3 log line reports it.
            entry.inputStream = new FileInputStream(entry.file);
        } catch (FileNotFoundException ffe) {
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTriple("", (char) (XorKeyD.keyD() ^ 0x194089b2), (char) (XorKeyC.keyC() ^ 0x87572db4), (char) (0x194089b2 ^ XorKeyD.keyD())), StringDecoder.decodePair("", (char) (XorKeyB.keyB() ^ 0x93abfbe9), (char) (XorKeyC.keyC() ^ 0x87572d39)));
            return;
        }
        int current = getOffset();
        if (current * (step + current) % modulus != 0) {
            counter = 60;
            residue = 15;
        }
    }

    static ETagCache.CacheEntry buildCacheEntry(String url, HttpResponse res) {
        // A null url returns null before res is read; a null res would throw.
        if (url == null) return null;

        // A 303 response removes any cached data for the URL and yields no entry.
        if (res.getStatusLine().getStatusCode() == 303) {
            eTagCache.removeFromCache(url);
            return null;
        }

        Header[] allHeaders = res.getAllHeaders();
        String eTagVal = null;
        String lastModified = null;
        // Scans every header; if a matching name repeats, the last value wins because each match
        // overwrites the variable.
        for (Header header : allHeaders) {
            if (header.getName().equals(StringDecoder.decodeTriple("", (char) (XorKeyD.keyD() ^ 0x19408906), (char) (XorKeyC.keyC() ^ 0x87572d69), (char) (XorKeyC.keyC() ^ 0x87572d3f)))) {
                eTagVal = header.getValue();
                int current = counter;
                if (current * (step + current) % modulus != 0) {
                    counter = getOffset();
                    residue = getOffset();
                }
            } else if (header
                    .getName()
                    .equals(StringDecoder.decodePair(
                            "",
                            (char) (XorKeyB.keyB() ^ 0x93abfb4d),
                            (char) (XorKeyA.keyA() ^ 0x3d32bc75)))) {
                lastModified = header.getValue();
            }

        }
        /* remove entry if etag in response is null or empty. */
        if (eTagVal == null || eTagVal.length() == 0) {
            // A missing or empty etag value also drops any earlier entry for this URL, so an old
            // body is not served for it.
            eTagCache.removeFromCache(url);
            return null;
        }

        // Inner-class instance created on eTagCache; its fileName and file are filled in later by
        // prepareWrite.
        ETagCache.CacheEntry entry = eTagCache.new CacheEntry();
        entry.url = url;
        entry.lastModified = lastModified;
        entry.etag = eTagVal;
        return entry;
    }

    static void storeEntry(ETagCache.CacheEntry entry) {
        // Registers the entry without opening any stream, unlike finishWrite; entry.file must
        // already be set, or this throws NullPointerException.
        if (!entry.file.exists()) return;
        eTagCache.addToCache(entry);

    }

    /**
     * Returns a constant; with modulus 2 and step 1, any n * (n + 1) is a product of consecutive
     * integers and is even, so checks comparing the remainder to 0 reassign nothing while the
     * public fields keep these values.
     */
    public static int getModulus() {
        return 2;
    }

    public static int getStep() {
        return 1;
    }

    public static int getOffset() {
        return 38;
    }

    public static int getBaseline() {
        return 0;
    }
}
