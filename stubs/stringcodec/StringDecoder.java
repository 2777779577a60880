package stringcodec;

/**
 * Stand-in for the string-hiding helper stringcodec.StringDecoder, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String assemble(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String build(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String buildThree(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String buildTwo(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decode(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeFirst(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeSecond(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThree(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwo(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }
}
