package decryption;

/**
 * Stand-in for the string-hiding helper decryption.StringDecryptor, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decryptWithThreeKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }

    public static String decryptWithTwoKeys(Object... parts) {
        return parts.length > 0 && parts[0] instanceof String ? (String) parts[0] : "";
    }
}
