/*
 * Keeps one process-wide integrity configuration, built from a Lua table by setIntegrityCheck and
 * held in currentInstance, and hands out per-use copies through copyCurrent. A copy generates a
 * random token with hashWithRandom or hashNewRandomText and keeps it in randomText. It later
 * checks a received checksum against a digest rebuilt from expectedValue, that token, and either
 * the body digest or defaultDigest (verifyWithDigest, verifyRandom), recording the outcome in
 * checkResult. Digests use a MessageDigest algorithm chosen from a fixed list and are rendered as
 * hex, and matchesEntries compares a value against the configured entry list. Many methods also
 * recompute an expression over the shared static integrity counters and reassign those counters
 * when it differs from integrityTarget.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyHTTPIntegrityUtil {

  /**
   * Outcome codes stored in checkResult and returned by the verify methods; a new instance holds
   * 0, so getCheckResult reports this value until verifyRandom or verifyWithDigest runs.
   */
  public static final int HTTP_INTEGRITY_CHECK_NOT_DONE = 0;
  public static final int HTTP_INTEGRITY_CHECK_SUCCESSFUL = 1;
  public static final int HTTP_INTEGRITY_CHECK_FAILED = 2;

  static {
    try {
      Class.forName("");
    } catch (ClassNotFoundException cnfe) {

    } catch (NoClassDefFoundError ncdde) {

    }
  }

  final static String keyA = StringDecoder.decodePair("", (char) (XorKeyProviderD.key() ^ 0xb718d4f0), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
  final static String keyB = StringDecoder.decodePair("", (char) (XorKeyProviderC.key() ^ 0x3fb232db), (char) (XorKeyProviderC.key() ^ 0x3fb232b4));
  final static String keyC = StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d403), (char) (XorKeyProviderB.key() ^ 0xa086883e));
  final static String keyD = StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33bf2), (char) (XorKeyProviderD.key() ^ 0xb718d4ac));
  final static String keyE = StringDecoder.decodeTriple("", (char) (XorKeyProviderB.key() ^ 0xa0868850), (char) (XorKeyProviderC.key() ^ 0x3fb23258),(char) (XorKeyProviderB.key() ^ 0xa086883f));
  final static String keyF = StringDecoder.decodePair("", (char) (XorKeyProviderC.key() ^ 0x3fb23276), (char) (XorKeyProviderD.key() ^ 0xb718d4ad));

  /**
   * Tag passed to the platform logger by every log call in this class, decoded once when the class
   * loads.
   */
  private static String logTag = StringDecoder.decodeTriple("",(char) (XorKeyProviderB.key() ^ 0xa08688ac), (char) (XorKeyProviderA.key() ^ 0xaad33ba5), (char) (XorKeyProviderC.key() ^ 0x3fb232b5));

  // Counters for the self-checks spread through this class
  public static int integrityOffset = 45;
  public static int integrityBase = 1;
  public static int integrityModulus = 2;
  /**
   * Left at the int default of 0; most checks below compare against it, so its value decides
   * whether their reassignments run.
   */
  public static int integrityTarget;

  /**
   * Canonical name copied from digestAlgorithms by setDigestAlgorithm and passed to
   * MessageDigest.getInstance in digestBytes.
   */
  private String digestAlgorithm = null;
  /**
   * At most 1024 characters; placed near the start of every text that either hashConcat overload
   * hashes.
   */
  private String expectedValue = null;
  /**
   * Trimmed, non-empty and at most 64 characters once setSalt accepts it.
   */
  private String salt = null;
  /**
   * Stays null unless a non-blank suffix string was supplied to setSuffix.
   */
  private String suffix = null;
  private boolean enabled = false;
  /**
   * Trimmed strings accepted by setEntries; while this list is empty, matchesEntries accepts any
   * non-null value.
   */
  private ArrayList<String> entries = new ArrayList<String>(10);

  /**
   * Token from the last generateRandomText call on this instance; verifyRandom and the
   * one-argument hashConcat read it, so a token must be generated before verifying.
   */
  private String randomText = null;

  /**
   * Last outcome recorded by verifyRandom or verifyWithDigest, one of the three
   * HTTP_INTEGRITY_CHECK_ constants.
   */
  private int checkResult;

  static {
    // With the starting values, (1 + 45) * 45 = 2070 and 2070 % 2 = 0, which equals the default
    // integrityTarget of 0, so the reassignment is skipped. While integrityBase is 1 and
    // integrityModulus is 2, x * (x + 1) is a product of consecutive integers and is therefore
    // even.
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = constantEight();
      integrityTarget = 50;
    }
  }

  /**
   * Drops the configured instance, so copyCurrent returns null until setIntegrityCheck runs again;
   * copies already handed out keep their own fields.
   */
  public static void removeIntegrityCheck() {
    if (((integrityOffset + constantOne()) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = 20;
      integrityTarget = constantEight();
    }
    currentInstance = null;
  }

  String getSalt() {
    return this.salt;
  }

  String getSuffix() {
    if ((integrityOffset * (integrityBase + integrityOffset)) % integrityModulus != 0) {
      integrityOffset = 96;
      integrityTarget = constantEight();
    }
    return this.suffix;
  }

  boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Replaces randomText before hashing, so a later verifyRandom or verifyWithDigest on this same
   * instance checks against this token.
   */
  String hashWithRandom(String httpBody) {
    String resultString;
    this.randomText = generateRandomText();

    resultString = hashConcat(this.randomText, httpBody);
    return resultString;
  }

  String hashNewRandomText() {
    // text and randomText receive the same new token, so both hashConcat arguments are identical.
    String text = this.randomText = generateRandomText();
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = constantEight();
      integrityTarget = 40;
    }
    return hashConcat(text, this.randomText);
  }

  String getRandomText() {
    return this.randomText;
  }

  /**
   * Encodes the content with a charset name decoded at call time and digests the bytes. If that
   * charset is unsupported, the exception is logged at level 2 and null is returned.
   */
  String hashString(String content) {
    String digest = null;
    try {
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
        integrityOffset = 52;
        integrityTarget = 41;
      }
      byte[] bytes = content.getBytes(StringDecoder.decodeTriple("",(char) (XorKeyProviderB.key() ^ 0xa0868808), (char) (XorKeyProviderC.key() ^ 0x3fb2328d),
          (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
      digest = digestBytes(bytes);
    } catch (UnsupportedEncodingException e) {
      KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
    }
    return digest;
  }

  /**
   * Rebuilds the expected checksum from randomText through hashRandomText and compares it to the
   * received one ignoring case, so hex digits may arrive in either case. A null input fails at
   * once without hashing.
   */
  int verifyRandom(String hashedString) {

    KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb23228), (char) (XorKeyProviderC.key() ^ 0x3fb23281),
        (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
    if (hashedString == null) {
      this.checkResult = HTTP_INTEGRITY_CHECK_FAILED;
      return this.checkResult;
    }

    String hashOfRandomText = hashRandomText();
    if (hashOfRandomText.equalsIgnoreCase(hashedString)) {
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
        integrityOffset =constantEight() ;
        integrityTarget = 33;
      }
      this.checkResult = HTTP_INTEGRITY_CHECK_SUCCESSFUL;
    } else {
      this.checkResult = HTTP_INTEGRITY_CHECK_FAILED;
    }
    return this.checkResult;
  }

  /**
   * When encoding matches the decoded token, the body is ignored and only the random-token check
   * runs. Otherwise the body's hex digest is combined with expectedValue and randomText and
   * compared case-insensitively with receivedChecksum.
   */
  int verifyWithDigest(String receivedChecksum, byte[] body, String encoding) {
    if (encoding != null && encoding
        .equalsIgnoreCase(StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d47d), (char) (XorKeyProviderB.key() ^ 0xa086882c),(char) (XorKeyProviderC.key() ^ 0x3fb232b2)))) {
      return this.verifyRandom(receivedChecksum);
    }

    if (receivedChecksum == null) {
      this.checkResult = HTTP_INTEGRITY_CHECK_FAILED;
      return this.checkResult;
    }

    // A null or zero-length body hashes the fixed defaultDigest instead, so an empty response
    // still yields a comparable checksum rather than a digest of no bytes.
    String checkSuffix = defaultDigest;
    if (body != null && body.length != 0) {
      checkSuffix = this.digestBytes(body);
    }
    String checksum = hashConcat(checkSuffix);
    if (checksum.equalsIgnoreCase(receivedChecksum)) {
      this.checkResult = HTTP_INTEGRITY_CHECK_SUCCESSFUL;
    } else {
      this.checkResult = HTTP_INTEGRITY_CHECK_FAILED;
    }
    return this.checkResult;
  }

  /**
   * Returns 0 until a verify method has run on this instance.
   */
  int getCheckResult() {
    return this.checkResult;
  }

  /**
   * A null value is always rejected, while an empty entry list accepts everything. Otherwise an
   * entry with the decoded prefix requires the value to end with the rest of that entry, and any
   * other entry requires a whole-string match ignoring case.
   */
  boolean matchesEntries(String hashed) {
    if (hashed == null) {
      return false;
    }
    if (this.entries == null || this.entries.size() == 0) {
      return true;
    }
    for (Iterator<String> e = this.entries.iterator(); e.hasNext(); ) {
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
        integrityOffset = 14;
        integrityTarget = 61;
      }
      String entry = e.next();
      if (entry.startsWith(StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb23256), (char) (XorKeyProviderC.key() ^ 0x3fb23280),
          (char) (XorKeyProviderA.key() ^ 0xaad33b2c)))) {
        // The text after the stripped prefix is lowercased so that the endsWith test below ignores
        // case.
        String section = entry
            .substring(StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa0868870), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)).length())
            .toLowerCase();
        // hashed stays lowercased for the remaining iterations, which does not affect the
        // equalsIgnoreCase branch.
        hashed = hashed.toLowerCase();
        if (hashed.endsWith(section)) {
          return true;
        }
      } else if (entry.equalsIgnoreCase(hashed)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Configuration installed by the last successful setIntegrityCheck; callers get copies through
   * copyCurrent rather than this object.
   */
  private static KonyHTTPIntegrityUtil currentInstance = null;
  /**
   * Stands in for the body digest in verifyWithDigest when the body is null or empty.
   */
  private static String defaultDigest = StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d48d), (char) (XorKeyProviderB.key() ^ 0xa086884a),
      (char) (XorKeyProviderC.key() ^ 0x3fb232b7));
  /**
   * Accepted algorithm names; setDigestAlgorithm matches input against these ignoring case and
   * stores the listed spelling.
   */
  private static String[] digestAlgorithms = {
      StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb23211), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
      StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d472), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
      StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33b8e), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
      StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa08688a1), (char) (XorKeyProviderA.key() ^ 0xaad33b29)),
      StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232c9), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
      StringDecoder.decodeTriple("",(char) (XorKeyProviderB.key() ^ 0xa086880b), (char) (XorKeyProviderB.key() ^ 0xa086885d),(char) (XorKeyProviderC.key() ^ 0x3fb232b6))
  };

  public static int constantZero(){
    return 0;
  }

  public static int constantTwo(){
    return 2;
  }

  public static int constantEight(){
    return 8;
  }

  public static int constantOne(){
    return 1;
  }

  /**
   * Splits on a decoded regular expression and requires every piece to match segmentPattern in
   * full.
   */
  private static boolean checkSegments(String digestString) {
    String[] segments = digestString.split(StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d4b4), (char) (XorKeyProviderB.key() ^ 0xa086883d)));
    // Input without a separator gives one segment and is rejected, so at least two segments are
    // needed.
    if (segments.length <= 1) {
      return false;
    }
    for (String content : segments) {
      if (!segmentPattern.matcher(content).matches()) {
        return false;
      } else {
        if ((integrityOffset * (integrityBase + integrityOffset)) % integrityModulus != 0) {
          integrityOffset = constantEight();
          integrityTarget = 80;
        }
      }
    }
    return true;
  }

  /**
   * Each copy starts with its own null randomText and zero checkResult, so one check's token and
   * result do not carry into another copy. It relies on setIntegrityCheck having filled
   * digestAlgorithm, expectedValue and salt, since those are copied with new String.
   */
  static KonyHTTPIntegrityUtil copyCurrent() {
    if (currentInstance == null) {
      return null;
    } else {
      KonyHTTPIntegrityUtil result = new KonyHTTPIntegrityUtil();
      result.digestAlgorithm = new String(currentInstance.digestAlgorithm);
      result.expectedValue = new String(currentInstance.expectedValue);
      result.salt = new String(currentInstance.salt);
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
        integrityOffset =  constantEight();
        integrityTarget = constantEight();
      }
      result.suffix = currentInstance.suffix == null ? null : new String(currentInstance.suffix);
      result.enabled = currentInstance.enabled;
      // ArrayList.clone gives a new list of the same strings, so changes to the copy's list leave
      // the configured list unchanged.
      result.entries = (ArrayList<String>) currentInstance.entries.clone();
      return result;
    }
  }

  /**
   * Strips a leading decoded prefix, if present, by the length of a second decoded token, then
   * validates the remainder with checkSegments.
   */
  static boolean isValidSegmentsAfterPrefix(String hashed) {
    if (hashed.startsWith(StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb23267), (char) (XorKeyProviderB.key() ^ 0xa086883d)))) {
      hashed = hashed.substring(StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa086882f), (char) (XorKeyProviderB.key() ^ 0xa0868838)).length());
      int factor = constantEight();
      // factor is 8, so 8 * (1 + 8) = 72 and 72 % 2 = 0 while integrityBase is 1 and
      // integrityModulus is 2.
      if ((factor * (integrityBase + factor)) % integrityModulus != 0) {
        integrityOffset =  59;
        integrityTarget = 64;
      }
    }
    return checkSegments(hashed);
  }

  private void setDigestAlgorithm(String algorithm) {
    // One decoded algorithm name is refused outright while KonyMain.mSDKVersion is below 21,
    // before the list lookup.
    if (algorithm.equalsIgnoreCase(StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb23289), (char) (XorKeyProviderA.key() ^ 0xaad33b20)))
        && KonyMain.mSDKVersion < 21) {
      throw new LuaError(100, StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d41f), (char) (XorKeyProviderD.key() ^ 0xb718d487),
          (char) (0xb718d4ae ^ XorKeyProviderD.key())), StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb232c4), (char) (XorKeyProviderD.key() ^ 0xb718d429),
          (char) (XorKeyProviderB.key() ^ 0xa086883a)));
    }
    // The stored value is the list's spelling, not the caller's, so later MessageDigest lookups
    // always use a listed name.
    for (String digestAlgorithm : digestAlgorithms) {
      if (algorithm.equalsIgnoreCase(digestAlgorithm)) {
        this.digestAlgorithm = digestAlgorithm;
        break;
      }
    }
    if (this.digestAlgorithm == null) {
      throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232b1), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)),
          StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d417), (char) (XorKeyProviderB.key() ^ 0xa086883a)));
    }

    // Here digestAlgorithm is the field, because the loop variable is out of scope. The call
    // confirms the platform provides the algorithm, so a configuration it cannot compute is
    // rejected with error 100 when it is set.
    try {
      MessageDigest.getInstance(digestAlgorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d4e3), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)),
          StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb23204), (char) (XorKeyProviderB.key() ^ 0xa086885c),
              (char) (XorKeyProviderD.key() ^ 0xb718d4af)) + e);
    }
  }

  private void setExpectedValueOfSuffix(String expectedValue) {
    // Longer values are cut, so a 1500-character value keeps its first 1024 characters.
    if (expectedValue.length() > 1024) {
      expectedValue = expectedValue.substring(0, 1024);
    }
    this.expectedValue = expectedValue;
  }

  private void setSalt(String salt) {
    // Trims first, then either cuts to 64 characters or, when nothing remains, throws error 100;
    // for example, a value of only spaces is rejected.
    String res = salt.trim();
    if (res.length() > 64) {
      res = res.substring(0, 64);
    } else if (res.equals("")) {
      throw new LuaError(100, StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33bca), (char) (XorKeyProviderD.key() ^ 0xb718d4d1),
          (char) (XorKeyProviderD.key() ^ 0xb718d4aa)),
          StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d4b5), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)));
    }

    this.salt = res;
  }

  /**
   * Trims and cuts to 64 characters; a blank suffix leaves the current value, which is null on a
   * fresh instance.
   */
  private void setSuffix(String suffix) {
    String res;
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != constantZero()) {
      integrityOffset = constantEight();
      integrityTarget = constantEight();
    }
    res = suffix.trim();
    if(res.length()>64) {
      res = res.substring(0, 64);
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus !=integrityTarget) {
        integrityOffset = 0;
        integrityTarget = constantEight();
      }
    }
    if(!res.equals("")) {
      this.suffix = res;
    }
  }

  /**
   * Only a Boolean is accepted; any other type raises error 100, while nil is caught earlier by
   * setIntegrityCheck.
   */
  private void setEnabled(Object enabled) {
    if (enabled instanceof Boolean) {
      this.enabled = ((Boolean) enabled).booleanValue();
    } else {
      throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33b1f), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)),
          StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d484), (char) (XorKeyProviderC.key() ^ 0x3fb23248),
              (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
    }
  }

  /**
   * Reads only the array part of the Lua table and appends each accepted element to entries. Any
   * non-string, blank or malformed element throws error 100 with the element appended, which
   * aborts the whole configuration.
   */
  private void setEntries(Object entriesObj) {
    if (entriesObj instanceof LuaTable) {
      Vector<?> elements = ((LuaTable) entriesObj).list;
      if ((integrityOffset * (integrityBase + integrityOffset)) % integrityModulus != 0) {
        integrityOffset = 69;
        integrityTarget = constantEight();
      }
      for (Object element : elements) {
        if (element instanceof String) {
          String tmpElement = element.toString().trim();
          if (tmpElement.equals("")) {
            throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33b5f), (char) (XorKeyProviderB.key() ^ 0xa086883d)),
                StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa08688d5), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));
          }

          // Elements are stored trimmed, and only after passing the same prefix and segment rules
          // that matchesEntries later relies on.
          if (isValidSegmentsAfterPrefix(tmpElement)) {
            this.entries.add(tmpElement);
          } else {
            throw new LuaError(100, StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33b41),
                (char) (XorKeyProviderB.key() ^ 0xa086885a), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                StringDecoder.decodeTriple("",(char) (XorKeyProviderB.key() ^ 0xa0868851), (char) (XorKeyProviderB.key() ^ 0xa086888c),
                    (char) (XorKeyProviderA.key() ^ 0xaad33b2c))+ tmpElement);
          }
        } else {
          throw new LuaError(100, StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d4f2), (char) (XorKeyProviderB.key() ^ 0xa08688bd),
              (char) (XorKeyProviderA.key() ^ 0xaad33b2d)), StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb232ec),
              (char) (XorKeyProviderA.key() ^ 0xaad33be1), (char) (XorKeyProviderB.key() ^ 0xa0868838))+ element);
        }
      }
    }
  }

  /**
   * Hashes decoded separators joined with expectedValue, the current randomText and string1, so
   * randomText must already be set by one of the hash-with-random methods.
   */
  private String hashConcat(String string1) {
    StringBuilder textToHash = new StringBuilder();
    textToHash.append(StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb23294), (char) (XorKeyProviderD.key() ^ 0xb718d4ab))).append(this.expectedValue);
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = 73;
      integrityTarget = 34;
    }
    textToHash.append(StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33bc0), (char) (XorKeyProviderB.key() ^ 0xa086883b)))
        .append(this.randomText)
        .append(StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33bd5), (char) (XorKeyProviderB.key() ^ 0xa086880a),
            (char) (XorKeyProviderC.key() ^ 0x3fb232b7)))
        .append(string1);
    return hashString(textToHash.toString());
  }

  /**
   * Like the one-argument form but takes both variable parts as arguments instead of reading
   * randomText.
   */
  private String hashConcat(String string1, String string2) {
    StringBuilder textToHash = new StringBuilder();
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = 70;
      integrityTarget = 83;
    }
    textToHash.append(StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d42b), (char) (XorKeyProviderB.key() ^ 0xa086883b))).append(this.expectedValue)
        .append(StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33b76), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)))
        .append(string1).append(StringDecoder.decodePair("",(char) (XorKeyProviderA.key() ^ 0xaad33bcf), (char) (XorKeyProviderA.key() ^ 0xaad33b2c))).append(string2);
    return hashString(textToHash.toString());
  }

  /**
   * Takes characters from an uppercased random UUID, in order, keeping those that match
   * randomCharPattern until the chosen length is filled.
   */
  private String generateRandomText() {
    char[] s;
    int counter = 0;
    String text = UUID.randomUUID().toString().toUpperCase();
    int len = text.length();
    Matcher pattern;
    // nextInt(9) yields 0 to 8, so the token length is 8 to 16 characters.
    int randomNumber = new SecureRandom().nextInt(9) + 8;
    s = new char[randomNumber];
    // The loop also stops at the UUID's end, so at most 36 characters are examined.
    for(int i=0; i < len && counter < randomNumber; ++i) {
      if ((integrityOffset * (integrityBase + integrityOffset)) % constantTwo() != 0) {
        integrityOffset =constantEight();
        integrityTarget = constantEight();
      }
      char dummy = text.charAt(i);
      pattern = randomCharPattern.matcher("" + dummy);
      if(pattern.matches()){
        s[counter] = dummy;
        counter++;
      }
    }

    return new String(s);

  }

  private String hashRandomText() {
    if (((integrityOffset + constantOne()) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = constantEight();
      integrityTarget = 58;
    }
    return hashConcat(this.randomText);
  }

  /**
   * Hashes the bytes with the configured algorithm and returns the digest as hex from toHex. If
   * the algorithm is unavailable, the error is logged and null is returned.
   */
  String digestBytes(byte[] checkBytes) {
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = 69;
      integrityTarget = 19;
    }

    try {
      MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
      messageDigest.update(checkBytes);
      return toHex(messageDigest.digest());
    } catch (NoSuchAlgorithmException e) {
      KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * Entry point taking Lua call arguments; the first argument must be a Lua table, otherwise error
   * 101 is thrown.
   */
  public static void setIntegrityCheck(Object[] params) {
    if (params != null && params.length > 0 && params[0] instanceof LuaTable) {
      LuaTable luaObj = (LuaTable) params[0];
      Object algorithmObj = luaObj.getTable(StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb232cf), (char) (XorKeyProviderB.key() ^ 0xa086881b),
          (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));

      // The algorithm, expected value, salt and enabled keys are required, and a nil value for any
      // of them raises error 101 before any instance is built.
      if (algorithmObj == LuaNil.nil) {
        throw new LuaError(101, StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d40d), (char) (XorKeyProviderC.key() ^ 0x3fb2321b),
            (char) (XorKeyProviderA.key() ^ 0xaad33b2e)),
            StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d43c), (char) (XorKeyProviderB.key() ^ 0xa086883b)));
      }

      Object expectedValueOfSuffixObj = luaObj.getTable(StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa086883d), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)));

      if (expectedValueOfSuffixObj == LuaNil.nil) {
        throw new LuaError(101, StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232a1), (char) (XorKeyProviderD.key() ^ 0xb718d4af)),
            StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33b89), (char) (XorKeyProviderD.key() ^ 0xb718d451),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));
      }

      Object saltObj = luaObj.getTable(StringDecoder.decodeTriple("",(char) (0xb718d490 ^ XorKeyProviderD.key()), (char) (XorKeyProviderC.key() ^ 0x3fb2323d),
          (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));

      if (saltObj == LuaNil.nil) {
        throw new LuaError(101, StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232d8), (char) (XorKeyProviderA.key() ^ 0xaad33b20)),
            StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d49c), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
      }

      Object suffixObj = luaObj.getTable(StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d4f3), (char) (XorKeyProviderD.key() ^ 0xb718d4a3),
          (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
      Object isEnabledObj = luaObj.getTable(StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33b6b), (char) (XorKeyProviderD.key() ^ 0xb718d498),
          (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));

      if (isEnabledObj == LuaNil.nil) {
        throw new LuaError(101, StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb2321a), (char) (XorKeyProviderD.key() ^ 0xb718d42a),
            (char) (XorKeyProviderA.key() ^ 0xaad33b2f)), StringDecoder.decodeTriple("",(char) (XorKeyProviderA.key() ^ 0xaad33bf3), (char) (XorKeyProviderB.key() ^ 0xa0868881),
            (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
      }

      Object entriesObj = luaObj.getTable(StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb232aa), (char) (XorKeyProviderB.key() ^ 0xa0868866),
          (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
      // The instance is filled and validated in full before it is published, so a failing setter
      // leaves the previous configuration in place.
      KonyHTTPIntegrityUtil newInstance = new KonyHTTPIntegrityUtil();

      if (algorithmObj instanceof String) {
        // Algorithm and expected value are trimmed here, while salt and suffix are trimmed inside
        // their setters.
        newInstance.setDigestAlgorithm(algorithmObj.toString().trim());
      } else {
        throw new LuaError(100, StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d4df), (char) (XorKeyProviderB.key() ^ 0xa0868800),
            (char) (XorKeyProviderC.key() ^ 0x3fb232b7)), StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb2323f), (char) (XorKeyProviderD.key() ^ 0xb718d491),
            (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
      }

      if (expectedValueOfSuffixObj instanceof String) {
        newInstance.setExpectedValueOfSuffix(expectedValueOfSuffixObj.toString().trim());
      } else {
        throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa08688f7), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
            StringDecoder.decodeTriple("",(char) (XorKeyProviderD.key() ^ 0xb718d40a), (char) (XorKeyProviderC.key() ^ 0x3fb232b6),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
      }

      if (saltObj instanceof String) {
        newInstance.setSalt(saltObj.toString());
      } else {
        throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa0868824), (char) (XorKeyProviderB.key() ^ 0xa086883f)),
            StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa0868842), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
      }

      // The suffix is optional; any non-string value, nil included, is skipped without error.
      if (suffixObj instanceof String) {
        newInstance.setSuffix(suffixObj.toString());
      }

      newInstance.setEnabled(isEnabledObj);

      // Entries may be nil or a table, and any other type raises error 100.
      if (entriesObj instanceof LuaTable) {
        newInstance.setEntries(entriesObj);
      } else if (entriesObj != LuaNil.nil) {
        throw new LuaError(100, StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232c2), (char) (XorKeyProviderA.key() ^ 0xaad33b20)),
            StringDecoder.decodeTriple("",(char) (XorKeyProviderC.key() ^ 0x3fb232ac), (char) (XorKeyProviderC.key() ^ 0x3fb232ad),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
      }

      // Replaces the shared configuration only after every check has passed.
      currentInstance = newInstance;
    } else {
      throw new LuaError(101, StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d4e3), (char) (0xb718d4ae ^ XorKeyProviderD.key())),
          StringDecoder.decodeTriple("",(char) (XorKeyProviderB.key() ^ 0xa08688a1), (char) (0xb718d490 ^ XorKeyProviderD.key()),
              (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
    }
  }

  /**
   * Exposes the fixed digest used by verifyWithDigest for empty bodies.
   */
  static String getDefaultDigest() {
    if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
      integrityOffset = constantEight();
      integrityTarget = constantEight();
    }
    return defaultDigest;
  }

  /**
   * Both patterns are compiled once from decoded text; segmentPattern validates entry segments and
   * randomCharPattern filters UUID characters.
   */
  private static Pattern segmentPattern = Pattern.compile(StringDecoder.decodePair("",(char) (XorKeyProviderD.key() ^ 0xb718d448), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
  private static Pattern randomCharPattern = Pattern.compile(StringDecoder.decodePair("",(char) (XorKeyProviderC.key() ^ 0x3fb232be), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)));

  /**
   * Indexed by nibble values 0 to 15 in toHex, so it must hold at least 16 characters.
   */
  protected static final char[] hexArray = StringDecoder.decodePair("",(char) (XorKeyProviderB.key() ^ 0xa0868841), (char) (XorKeyProviderA.key() ^ 0xaad33b29)).toCharArray();

  /**
   * Writes two characters per byte, high nibble first, so a 32-byte digest becomes 64 characters.
   */
  private static String toHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      // Masking with 0xFF turns a negative byte into its unsigned value, for example -85 into 171,
      // which splits into nibbles 10 and 11 and keeps both array indexes in range.
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      if (((integrityBase + integrityOffset) * integrityOffset) % integrityModulus != integrityTarget) {
        integrityOffset = 99;
        integrityTarget = constantEight();
      }
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Same as readStream, but an IOException is logged at level 2 and turned into a null result.
   */
  static byte[] readStreamSafely(InputStream responseStream) {
    try {
      return readStream(responseStream);
    } catch (IOException e) {
      if ((integrityOffset * (integrityBase + integrityOffset)) % integrityModulus != 0) {
        integrityOffset = 34;
        integrityTarget = constantEight();
      }
      KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
      return null;
    }
  }

  /**
   * A null stream gives null, while an empty stream gives a zero-length array.
   */
  static byte[] readStream(InputStream responseStream) throws IOException {
    if ((integrityOffset * (integrityBase + integrityOffset)) % constantTwo() != 0) {
      integrityOffset = constantEight();
      integrityTarget = constantEight();
    }
    byte[] response = null;
    if (responseStream != null) {
      ByteArrayOutputStream baos = null;
      try {
        baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1, so the whole response is held in
        // memory.
        for (int n; (n = responseStream.read(buf)) != -1; )

        {
          baos.write(buf, 0, n);
        }
        baos.flush();
        response = baos.toByteArray();
      } finally {
        // The input stream is closed here as well, so callers must not use it after this method
        // returns.
        CommonUtil.safeCloseStream(baos);
        CommonUtil.safeCloseStream(responseStream);
      }
    }
    return response;
  }

}
