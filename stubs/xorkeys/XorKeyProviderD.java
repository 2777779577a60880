package xorkeys;

/**
 * Stand-in for the string-hiding helper xorkeys.XorKeyProviderD, which is not part of this source.
 * It decodes nothing: each decode method returns the text it is given and each key
 * method returns 0, so hidden strings stay empty at run time.
 */
public final class XorKeyProviderD {

    private XorKeyProviderD() {
    }

    public static int getKey() {
        return 0;
    }

    public static int getKeyD() {
        return 0;
    }

    public static int getKeyOne() {
        return 0;
    }

    public static int getKeyPart() {
        return 0;
    }

    public static int key() {
        return 0;
    }

    public static int keyB() {
        return 0;
    }

    public static int keyD() {
        return 0;
    }

    public static int nextKey() {
        return 0;
    }

    public static int nextKeyD() {
        return 0;
    }

    public static int quaternaryKey() {
        return 0;
    }

    public static int xorKey() {
        return 0;
    }
}
