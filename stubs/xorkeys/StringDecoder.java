package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.StringDecoder, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String buildMessage(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String buildText(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decode(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decode1(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decode2(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decode3(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeA(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeAlt(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeAt(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeB(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeBuff(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeC(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeCharsWide(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeFirst(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeKeyed(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeMessage(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeName2(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeName3(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeOther(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodePair(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeRange(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeSecond(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeSegments(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeShort(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeString(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeStringAlt(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeStringTriple(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTag(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeText(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThree(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThreeChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThreeKey(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTriple(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwo(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwoChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwoKey(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWide(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWith2Keys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWith3Keys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithThreeChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithTwoChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decryptChars(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decryptText(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }
}
