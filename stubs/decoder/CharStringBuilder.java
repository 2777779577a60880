package decoder;

/**
 * Stand-in for the string-hiding helper decoder.CharStringBuilder, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class CharStringBuilder {

    private CharStringBuilder() {
    }

    public static String decodeThree(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwo(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decodeWithTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }
}
