/*
 * Stores Serializable values as files in the application's data directory, one file per name,
 * built as the data directory, a separator, the name and a decoded suffix. save writes a value
 * with ObjectOutputStream, read loads it back through KonyObjectInputStream, and delete removes
 * the file. All three methods reject a null or blank name and pass the built path through
 * isWithinDir before any file is touched. Failures never throw: save and delete return false, read
 * returns null, and some failures leave a message in errormsg. The static initializer builds TAG
 * and KONY_DATA_SOURCE_FILE once, when the class loads.
 */
package com.solvavo.api.ds;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.KonyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyDataSource {
    public static int divisor;
    public static int addend;
    public static int multiplier;
    public static int expectedRemainder;
    /**
     * Assigned only in the static block, from StringDecoder output keyed by characters derived
     * from the key providers.
     */
    public static final String TAG;
    public static final String KONY_DATA_SOURCE_FILE;
    /**
     * Message from the last failure. It is set on a blank name, a non-Serializable value or a save
     * I/O error. read clears it at entry and never sets it on an I/O or class failure, so after
     * read it is non-null only for a blank name. delete never clears it.
     */
    public String errormsg;
    Context context;

    // String constants are decoded at runtime from XOR-masked keys.
    static {
        multiplier = 16;
        divisor = 2;
        addend = 1;

        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }

        // The cast to char keeps only the low 16 bits of the XOR result, and that value is the key
        // passed to the decoder.
        char tagKey = (char) (XorKeyProviderD.key() ^ 0xb718d410);
        if (multiplier * (addend + multiplier) % divisor != 0) {
            multiplier = 12;
            expectedRemainder = 54;
        }

        TAG = StringDecoder.decode1("", tagKey, (char) (XorKeyProviderC.key() ^ 0x3fb232b7));
        char fileKey1 = (char) (XorKeyProviderC.key() ^ 0x3fb23219);
        char fileKey2 = (char) (XorKeyProviderD.key() ^ 0xb718d4d7);
        KONY_DATA_SOURCE_FILE = StringDecoder.decode2("", fileKey1, fileKey2, (char) (XorKeyProviderB.key() ^ 0xa086883e));
    }

    public KonyDataSource(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the whole object graph was written and both streams closed. A null
     * value fails the instanceof test, so null is rejected like any non-Serializable value and can
     * never be stored.
     */
    public boolean save(String name, Object value) {
        // trim makes a name of only spaces count as empty, so "   " is rejected here.
        if (name != null && name.trim().length() >= 1) {
            if (!(value instanceof Serializable)) {
                this.errormsg = StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb23228), (char) (XorKeyProviderD.key() ^ 0xb718d4ab));
                return false;
            } else {
                try {
                    // The name is joined into the path as given. A name such as "../x" or "a/b"
                    // therefore changes which directory is targeted, which is why the next check
                    // exists.
                    String path = KonyFileSystem.getDataDirPath() + File.separator + name + StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb232dc), (char) (XorKeyProviderB.key() ^ 0xa08688e4), (char) (XorKeyProviderA.key() ^ 0xaad33b2e));
                    // A path that escapes the data directory returns false without setting
                    // errormsg, so callers cannot tell it apart from other failures by the
                    // message.
                    if (!isWithinDir(KonyFileSystem.getDataDirPath() + File.separator, path)) {
                        return false;
                    }
                    FileOutputStream fileStream = new FileOutputStream(path);
                    // Wrapping the file stream means the ObjectOutputStream stream header is
                    // written first, followed by the serialized value.
                    ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                    objectStream.writeObject(value);
                    // The object stream is flushed and closed before the underlying file stream,
                    // so buffered bytes reach the file before it is closed.
                    objectStream.flush();
                    objectStream.close();
                    fileStream.close();
                    return true;
                } catch (FileNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d4d6), (char) (XorKeyProviderB.key() ^ 0xa0868839)), "" + e.getMessage());
                    this.errormsg = StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa08688ac), (char) (XorKeyProviderA.key() ^ 0xaad33bc7), (char) (XorKeyProviderB.key() ^ 0xa086883d));
                    return false;
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb23295), (char) (XorKeyProviderD.key() ^ 0xb718d410), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)), "" + e.getMessage());
                    this.errormsg = StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb2323a), (char) (XorKeyProviderA.key() ^ 0xaad33bc8), (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
                }

                if (multiplier * (addend + multiplier) % divisor != 0) {
                    multiplier = getNinetyOne();
                    addend = getNinetyOne();
                }

                // Reached only after the IOException handler, since every other path returns
                // earlier.
                return false;
            }
        } else {
            this.errormsg = StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa0868828), (char) (XorKeyProviderB.key() ^ 0xa0868838));
            return false;
        }
    }

    /**
     * A null result can mean an invalid name, an escaping path, a missing file or a read failure.
     * A value written by save itself is never null.
     */
    public Object read(String name) {
        this.errormsg = null;
        // Logged before validation, so a null name is logged as the text "null" by string
        // concatenation.
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb232f0), (char) (XorKeyProviderC.key() ^ 0x3fb23228), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)), StringDecoder.decode2("", (char) (XorKeyProviderC.key() ^ 0x3fb2320f), (char) (XorKeyProviderB.key() ^ 0xa0868816), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)) + name);
        if (name != null && name.trim().length() >= 1) {
            // Must produce the same suffix as save and delete, or files written by save would not
            // be found here.
            String path = KonyFileSystem.getDataDirPath() + File.separator + name + StringDecoder.decode1("", (char) (XorKeyProviderC.key() ^ 0x3fb23287), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
            if (!isWithinDir(KonyFileSystem.getDataDirPath() + File.separator, path)) {
                return null;
            }

            try {
                // A missing file is logged at level 0 and returns null, with errormsg left null.
                if ((new File(path)).exists()) {
                    FileInputStream fileStream = new FileInputStream(path);
                    try {
                        // The finally block closes the file stream whether readObject returns or
                        // throws. Any exception then reaches the handlers below.
                        return (new KonyObjectInputStream(fileStream)).readObject();
                    } finally {
                        fileStream.close();
                    }
                } else {
                    KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                    String logTag = StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa086880f), (char) (XorKeyProviderB.key() ^ 0xa086883f));
                    StringBuilder builder = new StringBuilder();
                    char messageKey = (char) (XorKeyProviderB.key() ^ 0xa086881e);
                    if (multiplier * (getOne() + multiplier) % divisor != 0) {
                        multiplier = 31;
                        addend = 11;
                    }
                    logger.log(0, logTag, builder.append(StringDecoder.decode1("", messageKey, (char) (XorKeyProviderC.key() ^ 0x3fb232b3))).append(name).toString());
                    return null;
                }
            } catch (FileNotFoundException e) {
                // The file can vanish or become unreadable between the exists check and opening
                // it. That case is logged at level 3 and falls through to return null.
                KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4d5), (char) (XorKeyProviderD.key() ^ 0xb718d4d4), (char) (XorKeyProviderD.key() ^ 0xb718d4af)), StringDecoder.decode1("", (char) (XorKeyProviderA.key() ^ 0xaad33bbb), (char) (0xb718d4a9 ^ XorKeyProviderD.key())) + e);
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa0868881), (char) (XorKeyProviderC.key() ^ 0x3fb232ef), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)), StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa0868850), (char) (XorKeyProviderB.key() ^ 0xa0868833), (char) (0xb718d4a9 ^ XorKeyProviderD.key())) + e);
            } catch (ClassNotFoundException e) {
                // Raised when the stored object names a class that cannot be loaded in this
                // process.
                KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4b4), (char) (XorKeyProviderB.key() ^ 0xa086884b), (char) (0xb718d4a9 ^ XorKeyProviderD.key())), StringDecoder.decode2("", (char) (XorKeyProviderD.key() ^ 0xb718d4d8), (char) (XorKeyProviderB.key() ^ 0xa0868844), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)) + e);
            }

            return null;
        } else {
            this.errormsg = StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d442), (char) (XorKeyProviderC.key() ^ 0x3fb232b6));
            return null;
        }
    }

    /**
     * Returns true when a file existed at the built path and a delete was issued. A missing file
     * or an escaping path returns false.
     */
    public boolean delete(String name) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode1("", (char) (XorKeyProviderB.key() ^ 0xa08688e7), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)), StringDecoder.decode1("", (char) (XorKeyProviderD.key() ^ 0xb718d4c5), (char) (0x3fb232b7 ^ XorKeyProviderC.key())) + name);
        if (name != null && name.trim().length() >= 1) {
            String dir = KonyFileSystem.getDataDirPath() + File.separator;
            if ((multiplier + getOne()) * multiplier % divisor != expectedRemainder) {
                multiplier = getNinetyOne();
                expectedRemainder = getNinetyOne();
            }

            // Uses the same data directory prefix and suffix as save, so a name maps to the file
            // that save wrote.
            String path = dir + name + StringDecoder.decode2("", (char) (XorKeyProviderA.key() ^ 0xaad33b87), (char) (XorKeyProviderA.key() ^ 0xaad33b9f), (char) (0xa086883a ^ XorKeyProviderB.key()));
            if (!isWithinDir(dir, path)) {
                return false;
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                return true;
            } else {
                return false;
            }
        } else {
            this.errormsg = StringDecoder.decode2("", (char) (XorKeyProviderB.key() ^ 0xa08688fe), (char) (XorKeyProviderB.key() ^ 0xa08688f9), (char) (0xa086883a ^ XorKeyProviderB.key()));
            return false;
        }
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and then compared by
     * prefix. For example, with base "/data/app", a path "/data/app/../x.bin" resolves to
     * "/data/x.bin" and is rejected.
     */
    private static boolean isWithinDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            // Without the trailing separator, "/data/app" would also be a prefix of
            // "/data/appX/y". It also means a path that resolves to the directory itself is
            // rejected.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If canonicalization fails, the path is treated as outside the directory, so the
            // caller refuses the operation.
            return false;
        }
    }

    public static int getNinetyOne() {
        return 91;
    }
}
