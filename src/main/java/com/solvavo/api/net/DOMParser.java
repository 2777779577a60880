/*
 * Parses an XML string into a DOM tree for a script-side object and returns it wrapped by
 * DOMDocument.getInstanceObject. The constructor keeps the native object handle, and
 * parseFromString builds a new DocumentBuilderFactory on each call, so no parser state is shared
 * between calls. Parser failures are logged at level 2 with their stack trace and rethrown as a
 * LuaError with code 0x64, so script callers see a single error type. An empty or null input
 * returns null without parsing.
 */
package com.solvavo.api.net;

import android.text.TextUtils;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class DOMParser extends KonyJSObject {

    /**
     * Tag used by every log call in this class; the static initializer sets it once, before any
     * instance can log.
     */
    private static String logTag;

    public static int constSixteen() {
        return 0x10;
    }

    public static int constOne() {
        return 1;
    }

    public static int constTwo() {
        return 2;
    }

    public static int constZero() {
        return 0;
    }

    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        // Set once at class load, so the catch blocks in parseFromString can always log under it.
        logTag = StringDecoder.decodeFirst("", (char) (XorKeyProviderA.key() ^ 0xAAD33B85), (char) (XorKeyProviderD.key() ^ 0xB718D418), (char) (XorKeyProviderD.key() ^ 0xB718D4AD));
    }

    /**
     * Keeps the handle passed in by the library's createInstance, linking this parser to its
     * script-side object.
     */
    public DOMParser(final long jsObject) {
        this.jsObject = jsObject;
    }

    public DOMDocument parseFromString(final String xml, final String mime) {
        // TextUtils.isEmpty covers both null and zero length, so neither reaches the parser and
        // the caller gets null instead of an exception.
        if (TextUtils.isEmpty((CharSequence)xml)) {
            return null;
        }
        try {
            // A factory per call keeps feature settings and builders local to this call, so
            // concurrent calls do not share configuration.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Each of the four setFeature calls has its own try, so a feature the platform
                // parser rejects is logged at level 0 and skipped while the other features and the
                // parse still run.
                factory.setFeature(StringDecoder.decodeFirst("", (char) (XorKeyProviderD.key() ^ 0xB718D49B), (char) (XorKeyProviderB.key() ^ 0xA086888B), (char) (XorKeyProviderC.key() ^ 0x3FB232B2)), true);
            }
            catch (ParserConfigurationException par) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeSecond("", (char) (XorKeyProviderB.key() ^ 0xA0868877), (char) (XorKeyProviderC.key() ^ 0x3FB232B7)) + par.toString());
            }
            try {
                factory.setFeature(StringDecoder.decodeSecond("", (char) (XorKeyProviderB.key() ^ 0xA086888F), (char) (XorKeyProviderB.key() ^ 0xA086883F)), false);
            }
            catch (ParserConfigurationException par) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeSecond("", (char) (XorKeyProviderD.key() ^ 0xB718D45E), (char) (XorKeyProviderB.key() ^ 0xA086883D)) + par.toString());
            }
            try {
                factory.setFeature(StringDecoder.decodeFirst("", (char) (XorKeyProviderC.key() ^ 0x3FB232D5), (char) (XorKeyProviderC.key() ^ 0x3FB23210), (char) (XorKeyProviderA.key() ^ 0xAAD33B28)), false);
            }
            catch (ParserConfigurationException par) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeSecond("", (char) (XorKeyProviderA.key() ^ 0xAAD33B93), (char) (XorKeyProviderB.key() ^ 0xA086883A)) + par.toString());
            }
            try {
                factory.setFeature(StringDecoder.decodeSecond("", (char) (XorKeyProviderA.key() ^ 0xAAD33BAA), (char) (XorKeyProviderA.key() ^ 0xAAD33B2A)), true);
            }
            catch (ParserConfigurationException par) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeFirst("", (char) (XorKeyProviderA.key() ^ 0xAAD33BF6), (char) (XorKeyProviderA.key() ^ 0xAAD33BA4), (char) (0xA086883F ^ XorKeyProviderB.key())) + par.toString());
            }
            // With namespace awareness, prefixed element and attribute names carry a namespace URI
            // and local name in the resulting tree.
            factory.setNamespaceAware(true);
            factory.isIgnoringElementContentWhitespace();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            // getBytes encodes with the platform default charset, and the parser then decodes
            // these bytes by the document's own encoding declaration or the XML default.
            final InputStream stream = new ByteArrayInputStream(xml.getBytes());
            final Document doc = builder.parse(stream);
            // normalize merges adjacent text nodes and removes empty ones throughout the tree, so
            // each run of text reaches callers as one node.
            doc.getDocumentElement().normalize();
            return DOMDocument.getInstanceObject(doc);
        }
        catch (ParserConfigurationException ex) {
            // All three catch blocks log the full stack trace at level 2 first, because the thrown
            // LuaError carries only the message text.
            KonyApplication.getKonyLoggerInstance().log(0x2, DOMParser.logTag, Log.getStackTraceString((Throwable)ex));
            // Code 0x64 (100) is shared by all three failure paths; if getMessage returns null,
            // string concatenation appends the text "null".
            throw new LuaError(0x64, StringDecoder.decodeFirst("", (char) (XorKeyProviderB.key() ^ 0xA0868812), (char) (XorKeyProviderB.key() ^ 0xA08688F0), (char) (XorKeyProviderD.key() ^ 0xB718D4AD)), StringDecoder.decodeSecond("", (char) (XorKeyProviderD.key() ^ 0xB718D41D), (char) (XorKeyProviderB.key() ^ 0xA086883A)) + ex.getMessage());
        }
        catch (SAXException se) {
            KonyApplication.getKonyLoggerInstance().log(0x2, DOMParser.logTag, Log.getStackTraceString((Throwable)se));
            throw new LuaError(0x64, StringDecoder.decodeFirst("", (char) (XorKeyProviderC.key() ^ 0x3FB232A7), (char) (XorKeyProviderD.key() ^ 0xB718D4B6), (char) (XorKeyProviderC.key() ^ 0x3FB232B0)), StringDecoder.decodeSecond("", (char) (0xAAD33B2C ^ XorKeyProviderA.key()), (char) (XorKeyProviderA.key() ^ 0xAAD33B2E)) + se.getMessage());
        }
        catch (IOException ioe) {
            KonyApplication.getKonyLoggerInstance().log(0x2, DOMParser.logTag, Log.getStackTraceString((Throwable)ioe));
            throw new LuaError(0x64, StringDecoder.decodeSecond("", (char) (XorKeyProviderD.key() ^ 0xB718D4CC), (char) (XorKeyProviderC.key() ^ 0x3FB232BA)), StringDecoder.decodeSecond("", (char) (XorKeyProviderC.key() ^ 0x3FB23200), (char) (0xAAD33B2C ^ XorKeyProviderA.key())) + ioe.getMessage());
        }
    }
}
